/*
 * Turns a workflow type name from the SSO configuration into a sign-in or registration action on
 * the held activity. Depending on the type, it starts the login or registration screen for a
 * result, starts the Facebook SDK login, or resolves a URL through YCUrlResolver. Every launch
 * method does nothing when the activity passed in is null. Account linking and authentication are
 * handed straight to BelravelAccountManager, and authentication also posts an analytics event on
 * the RxBus. Started screens report back to the activity under request code 12 for login and 10
 * for registration.
 */
package com.belravel.nba.mobile.accounts

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.YCUrl
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.accounts.BelravelAccountManager.AccountRequestListener
import com.belravel.nba.mobile.accounts.api.AuthenticationType
import com.belravel.nba.mobile.accounts.data.AccountCredentials
import com.belravel.nba.mobile.accounts.data.SSOConfigData
import com.belravel.nba.mobile.accounts.register.YCRegisterAccountActivity
import com.belravel.nba.mobile.analytics.events.AnalyticsEventSSOLogin
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

class SSOManager(activity: Activity?, url: String?) {

    private val activityRef: Activity? = activity
    /**
     * Read once, when the manager is built. If it is null or has no workflows, launchSSOWorkflow
     * does nothing for any type.
     */
    private val configData: SSOConfigData? = BelravelAccountManager.getSSOConfig()
    private val featureUrl: String? = url

    fun launchSSOWorkflow(type: String?, ycUrl: String?) {
        type?.let {
            // A null or empty type is ignored without any error.
            if (it.isNotEmpty()) {
                configData?.run {
                    workflows?.run {
                        if (isNotEmpty()) {
                            // valueOf throws IllegalArgumentException for a string that matches no
                            // WorkflowType constant. For example, "FACEBOOK" resolves to that
                            // constant, and its configured workflow is passed to launchFBFlow.
                            val workFlow = BelravelAccountManager.getWorkflow(SSOConfigData.WorkflowType.valueOf(it))
                            when (SSOConfigData.WorkflowType.valueOf(it)) {
                                SSOConfigData.WorkflowType.BELRAVEL_LOGIN -> launchYCLogin(workFlow)
                                SSOConfigData.WorkflowType.BELRAVEL_REGISTER -> launchYCRegistration(workFlow, null)
                                SSOConfigData.WorkflowType.FACEBOOK -> launchFBFlow(workFlow)
                                SSOConfigData.WorkflowType.TICKETMASTER -> launchThirdPartyLoginFlow(workFlow)
                                SSOConfigData.WorkflowType.TICKETMASTER_PRESENCE -> startTMArcticsLogin(workFlow,ycUrl)
                                SSOConfigData.WorkflowType.ONESPORT -> launchThirdPartyLoginFlow(workFlow)
                                SSOConfigData.WorkflowType.CLEENG -> launchThirdPartyLoginFlow(workFlow)
                                SSOConfigData.WorkflowType.FF_LOGIN -> launchThirdPartyLoginFlow(workFlow)
                                SSOConfigData.WorkflowType.FF_REGISTER -> launchThirdPartyRegFlow(workFlow)
                                SSOConfigData.WorkflowType.VERITIX -> launchThirdPartyLoginFlow(workFlow)
                                SSOConfigData.WorkflowType.VERITIX2 -> launchThirdPartyLoginFlow(workFlow)
                                SSOConfigData.WorkflowType.INVISION -> launchThirdPartyLoginFlow(workFlow)
                                // This branch ignores the looked-up workflow and resolves the
                                // caller's ycUrl instead.
                                SSOConfigData.WorkflowType.YC_URL -> launchYCUrlWorkflow(ycUrl)
                                else -> {
                                    // Do Nothing!
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun launchYCUrlWorkflow(ycUrl:String?) {
        activityRef?.let { activity ->
            ycUrl?.run {
                // A null or empty URL leaves the resolver uncalled.
                if(isNotEmpty())
                {
                    YCUrlResolver.get().resolveUrl(ycUrl, activity)
                }
            }
        }
    }

    fun launchThirdPartyLoginFlow(workflow: SSOConfigData.Workflow?) {
        activityRef?.let { activity ->
            val intent = Intent(activity, YCLoginActivity::class.java)
            intent.putExtra("LoginActivity workflow config", workflow)
            // This flag tells the login screen whether a user is already authenticated, so the
            // screen can treat the sign-in as linking an account.
            intent.putExtra("Login Activity is link account", BelravelAccountManager.isUserAuthenticated)
            // This uses request code 12, the same code as launchYCLogin, so both flows come back
            // through the same result handling.
            activity.startActivityForResult(intent, 12)
        }
    }

    fun launchThirdPartyRegFlow(workflow: SSOConfigData.Workflow?) {
        activityRef?.let { activity ->
            val intent = Intent(activity, YCRegisterAccountActivity::class.java)
            intent.putExtra("belravel registration workflow", workflow)
            // This uses request code 10, the same code as native registration in
            // launchYCRegistration.
            activity.startActivityForResult(intent, 10)
        }
    }
    fun launchFBFlow(workflow: SSOConfigData.Workflow?) {
        activityRef?.run {
            val facebookConfig = BelravelAccountManager.getAuthAccountConfig(AuthenticationType.FACEBOOK)
            // Uses the permissions configured for Facebook. When that list is empty, only "email"
            // is requested.
            if (facebookConfig.permissions.size > 0) {
                for (permission in facebookConfig.permissions) {
                    DLog.v("SSO|Facebook", "Facebook LoginButton Permission: $permission")
                }
                LoginManager.getInstance().logInWithReadPermissions(this, facebookConfig.permissions)
            } else {
                LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
            }
        }
    }

    fun linkFBAccount(listener: AccountRequestListener?) {
        // When there is no current Facebook access token, a null token is passed on as it is.
        linkAccount(AccountCredentials(AuthenticationType.FACEBOOK,
                AccessToken.getCurrentAccessToken()?.token), listener)
    }

    fun launchYCLogin(workflow: SSOConfigData.Workflow?) {
        activityRef?.let { activity ->
            val intent = Intent(activity, YCLoginActivity::class.java)
            intent.putExtra("LoginActivity workflow config", workflow)
            activity.startActivityForResult(intent, 12)
        }
    }

    fun launchYCRegistration(workflow: SSOConfigData.Workflow?, creds: AccountCredentials?) {
        activityRef?.let { activity ->
            if (workflow?.flowYcUrl.isNullOrEmpty()) {
                val intent = Intent(activity, YCRegisterAccountActivity::class.java)
                intent.putExtra("belravel registration workflow", workflow)
                if (creds != null) {
                    // Third-party credentials are added only when the caller supplies them.
                    intent.putExtra("belravel registration workflow third party credentials", creds)
                }
                activity.startActivityForResult(intent, 10)
            } else {
                val url = featureUrl?.run {
                    // The feature URL is encoded and appended as a ycUrl parameter. For example,
                    // flowYcUrl "reg?x=1" with featureUrl "a b" gives "reg?x=1&ycUrl=a%20b". A
                    // null or empty feature URL falls back to the bare flowYcUrl.
                    if (isNotEmpty()) YCUrl("${workflow?.flowYcUrl}&ycUrl=${Uri.encode(this)}")
                    else null
                } ?: YCUrl(workflow?.flowYcUrl)

                // REPLACE_TOP is passed so the resolver launches the target with that launch type
                // instead of its default.
                YCUrlResolver.get().resolveUrl(url, activity, URLResolver.LaunchType.REPLACE_TOP)
            }
        }
    }

    fun linkAccount(creds: AccountCredentials?, listener: AccountRequestListener?) {
        BelravelAccountManager.linkAccount(listener, creds)
    }

    fun authenticateUser(authType: AuthenticationType, listener: AccountRequestListener?) {
        BelravelAccountManager.authenticateUser(authType, listener, null)
        // The analytics event is posted on every call, after the request has been handed to
        // BelravelAccountManager.
        RxBus.getInstance().post(AnalyticsEventSSOLogin(authType))
    }

    fun launchThirdPartySSOWorkflow(type: String?, hostKey: String?, displayName: String?, isAutoLogin: Boolean?){
        type?.let {
            if (it.isNotEmpty()) {
                // Unlike launchSSOWorkflow, this does not check the SSO config first. Only
                // FACEBOOK and TICKETMASTER_PRESENCE act here, and valueOf throws for unknown
                // names.
                val workFlow = BelravelAccountManager.getWorkflow(SSOConfigData.WorkflowType.valueOf(it))
                when (SSOConfigData.WorkflowType.valueOf(it)) {
                    SSOConfigData.WorkflowType.FACEBOOK -> launchFBFlow(workFlow)
                    SSOConfigData.WorkflowType.TICKETMASTER_PRESENCE -> startTMArcticsLogin(hostKey, displayName, isAutoLogin)
                    else -> {
                        // Do Nothing!
                    }
                }
            }
        }
    }

    fun startTMArcticsLogin(androidHostKey:String?,displayName: String?,isAutoLogin:Boolean?){
    }

    fun startTMArcticsLogin(workflow: SSOConfigData.Workflow?,url:String?){
    }

}

package com.games.snapbatch;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Login with an email or a username and a password. The account the games server names (its username and team)
 * becomes the one local user (SnapBatch_DBUserHandler), and SnapBatch_Init then logs it in as at every start.
 */
public class SnapBatch_LoginActivity extends Activity {

    private EditText _name;
    private EditText _password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapbatch_activity_login);
        _name = (EditText) findViewById(R.id.login_name);
        _password = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncLoginWorker().execute(_name.getText().toString().trim(), _password.getText().toString());
            }
        });
    }

    public class AsyncLoginWorker extends AsyncTask<String, Void, SnapBatch_DB_User> {

        @Override
        protected SnapBatch_DB_User doInBackground(String... params) {
            String regid = getSharedPreferences(SnapBatch_Init.PREF_USER_GCM, MODE_PRIVATE).getString(SnapBatch_Init.PROPERTY_REG_ID, "");
            HttpPost http = new HttpPost(SnapBatch_GamesHelper.GenerateUrl("login", "email", params[0],
                    "isEmailLogin", String.valueOf(params[0].contains("@")), "androidid", regid));
            try {
                // the password goes in the form body, not in the logged URL
                http.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("password", params[1]))));
                HttpResponse response = new DefaultHttpClient().execute(http);
                String result = EntityUtils.toString(response.getEntity());
                if (response.getStatusLine().getStatusCode() != 200) {
                    return null;
                }
                JSONObject json = (JSONObject) new JSONParser().parse(result);
                // what the stored user's login (SnapBatch_Init) sends; that login fills in the rest of the account
                SnapBatch_DB_User user = new SnapBatch_DB_User();
                user.SetUserName(json.get("Username").toString());
                user.SetPassword(params[1]);
                user.SetIsFacebookLogin(false);
                user.SetUserTeamID(json.get("TeamID").toString());
                return user;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SnapBatch_DB_User user) {
            if (user == null) {
                Toast.makeText(SnapBatch_LoginActivity.this, getString(R.string.snapbatch_login_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // the one local user; SnapBatch_Init logs it in, stores its photo and opens the games
            SnapBatch_DBUserHandler db = new SnapBatch_DBUserHandler(SnapBatch_LoginActivity.this);
            db.DeleteContent();
            db.addTeam(user);
            String facebookID = getSharedPreferences("TeamFacebookID", MODE_PRIVATE).getString("fbid", "");
            new SnapBatch_Init(SnapBatch_LoginActivity.this).Init(facebookID);
        }
    }
}

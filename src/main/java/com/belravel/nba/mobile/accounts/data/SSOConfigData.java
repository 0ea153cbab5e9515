package com.belravel.nba.mobile.accounts.data;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's SSO config from the sign-on server: the sign-in workflows, the features that need a
 * signed-in account (and with which kind of account), the landing pages' promos, the settings of
 * each kind of account and the personalizations.
 */
public class SSOConfigData {

    public enum SSOFeatureType {
        STH_HUB,
        SETTINGS
    }

    public enum WorkflowType {
        BELRAVEL_LOGIN,
        BELRAVEL_REGISTER,
        FACEBOOK,
        TICKETMASTER,
        TICKETMASTER_PRESENCE,
        ONESPORT,
        CLEENG,
        FF_LOGIN,
        FF_REGISTER,
        VERITIX,
        VERITIX2,
        INVISION,
        YC_URL,
        GIGYA
    }

    public List<Workflow> workflows;
    public List<Feature> features;
    /** By feature id. */
    public HashMap<String, PromoConfig> promos;
    public HashMap<AuthenticationType, AuthAccountConfig> authAccounts;
    public List<Personalization> personalizations;

    /** A sign-in workflow: its steps by name, or a YC URL that runs it. */
    public static class Workflow implements Serializable {
        public WorkflowType type;
        public String flowYcUrl;
        public HashMap<String, WorkflowStepConfig> steps;

        public WorkflowStepConfig getStepConfig(String name) {
            return steps == null ? null : steps.get(name);
        }
    }

    /** The texts and settings of one page of a workflow. */
    public static class WorkflowStepConfig implements Serializable {
        public String title;
        public HashMap<String, Object> extraData;
    }

    /** A feature that needs an account of this kind; its landing page signs in with it. */
    public static class Feature {
        public SSOFeatureType type;
        public AuthenticationType authenticationType;
    }

    public static class PromoConfig {
        public String mobileBackgroundUrl;
    }

    /** The settings of one kind of account, e.g. the permissions a Facebook login asks for. */
    public static class AuthAccountConfig {
        public List<String> permissions = new ArrayList<String>();
    }
}

/*
 * Tracks sign-in state for the agent web UI. authenticate checks the given credentials against the
 * username and password keys in the application's configuration. It refuses any pair that
 * isDefaultAdmin matches and records the user name on success. While signed in, getRoles rebuilds
 * a single USER role on each call and caches it for hasAnyRole. The session also wraps attribute
 * storage and client info.
 */
package com.velvera.ssm.agent.web;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.authroles.authorization.strategies.role.Roles;
import org.apache.wicket.protocol.http.request.WebClientInfo;
import org.apache.wicket.request.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Customized Session for Agent Web.
 */
public class SSMAgentWebSession extends AuthenticatedWebSession
{
    private static final Logger logger = LoggerFactory.getLogger(SSMAgentWebSession.class);
    private final static long serialVersionUID = -5396029920936337969L;
	/**
	 * Per-session flags looked up by key through isListAllKeyExist.
	 */
	private Map<String, Boolean> listAllMap = new HashMap<String, Boolean>();
	private Roles roles;
	private String user;

	public SSMAgentWebSession( Request request ) {
		super(request);
	}

	@Override
	protected void finalize() throws Throwable {
		logger.debug("Unbind session: " + getId());
		super.finalize();
	}

	public Map<String, Boolean> getListAllMap() {
		return listAllMap;
	}

	public boolean isListAllKeyExist(String key) {
		return listAllMap.containsKey(key);
	}

	public void setSSMAttribute(String name, Object value){
		// Values that are not Serializable fail here with ClassCastException.
		setAttribute(name, (Serializable)value);
	}

	public Object getSSMAttribute(String name){
		return getAttribute(name);
	}

	public WebClientInfo getWebClientInfo() {
		return getClientInfo();
	}
        
        /**
         * Check the credential from the config file
         * @param aUsername user's name
         * @param aPassword user's password
         * @return True if the credential are correct, false otherwise
         */
        public boolean authenticate(String aUsername, String aPassword) {
           // Null arguments become empty strings, so a null never matches a configured value.
           String u = (aUsername == null ? "" : aUsername);
           String p = (aPassword == null ? "" : aPassword);

           // Check config exist
           Properties prop = ((SSMAgentApplication)getApplication()).getConfigProperties();
           // Authentication fails when either key is missing from the configuration.
           if (prop.containsKey("username") == false) return false;
           if (prop.containsKey("password") == false) return false;

           // Check username and password
           if (prop.get("username").equals(u) && prop.get("password").equals(p)) {
               // Receives the raw arguments, not the normalized ones; a null or empty value fails
               // isDefaultAdmin's own checks.
               if (isDefaultAdmin(aUsername, aPassword))
                   return false;
               else {
                   user = u;
                   return true;
               }
           } else {
               return false;
           }
        }

        @Override
        public Roles getRoles() {
            if( isSignedIn() ) {
                // A new Roles is built on every call and stored in the field that hasAnyRole
                // reads. hasAnyRole therefore returns false until getRoles has run after sign-in.
                roles = new Roles();
                roles.add("USER");
                return roles;
            }
            return null;
        }
		
		public boolean hasRole(String role) {
			if( isSignedIn() ) {
				return getRoles().hasRole(role);
			}
			return false;
        }
		
		public boolean hasAnyRole(Roles roles) {
			if( isSignedIn() ) {
				return this.roles != null && this.roles.hasAnyRole(roles);
			}
			return false;
		}
        
        public String getUser() {
            return user;
        }

	public void setUser(String user) {
		this.user = user;
	}
        
        @Override
        public void signOut() {
                super.signOut();
                logger.info("Logout by user '{}'.", user);
        }

        /**
         * Both the account and the password are compared case-insensitively against fixed
         * constants. A null or empty value gives false.
         */
        private boolean isDefaultAdmin(String account, String base64Password) {
            final String defaultAccount = "ADMIN";
            final String defaultPassword = "QURNSU4=";
            final boolean isDefaultAdmin = (account != null) && (!account.isEmpty()) && (base64Password != null) && (!base64Password.isEmpty())
                && account.equalsIgnoreCase(defaultAccount) && base64Password.equalsIgnoreCase(defaultPassword);
            return isDefaultAdmin;
        }

	}

/*
 * Holds the connection settings for a BMC. A Builder fills one instance field by field, and build
 * returns that same instance, so later builder calls change a config that is already built and
 * repeated build calls return one object. Fields that are never set stay null; the protocol
 * defaults to KCS and the timeout to 30.
 */
package com.velvera.ssm.bmc;

/**
 * Where and how to reach a BMC: address, account, protocol and timeout (seconds). Built with
 * {@link #custom()}.
 */
public class BmcInterfaceConfig {

    private String mIp;
    private String mId;
    private String mPasswd;
    private BmcProtocol mProtocol = BmcProtocol.KCS;
    private int mTimeout = 30;

    public static Builder custom() {
        return new Builder();
    }

    public String getIp() {
        return mIp;
    }

    public String getId() {
        return mId;
    }

    public String getPasswd() {
        return mPasswd;
    }

    public BmcProtocol getProtocol() {
        return mProtocol;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Timeout is the only setting with a setter; the builder has no method for it.
     */
    public void setTimeout(int aTimeout) {
        mTimeout = aTimeout;
    }

    public static class Builder {
        private final BmcInterfaceConfig mConfig = new BmcInterfaceConfig();

        public Builder withIp(String aIp) {
            mConfig.mIp = aIp;
            return this;
        }

        public Builder withId(String aId) {
            mConfig.mId = aId;
            return this;
        }

        public Builder withPasswd(String aPasswd) {
            mConfig.mPasswd = aPasswd;
            return this;
        }

        public Builder withProtocol(BmcProtocol aProtocol) {
            mConfig.mProtocol = aProtocol;
            return this;
        }

        public BmcInterfaceConfig build() {
            return mConfig;
        }
    }
}

/*
 * Carries an org id and a user for CloudClient. The private constructor means instances come only
 * from Builder, and getters are the only way to read the values afterwards.
 */
package sdk.cloud.base.session;

/**
 * 云端会话请求：机构（学校）与用户
 */
public class CloudRequest {

    private String orgId;

    private String user;

    private CloudRequest() {
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUser() {
        return user;
    }

    /**
     * Each Builder wraps one request, and build returns that same instance, so setters called
     * after build still change it.
     */
    public static class Builder {

        private final CloudRequest request = new CloudRequest();

        public Builder setOrgId(String orgId) {
            request.orgId = orgId;
            return this;
        }

        public Builder setUser(String user) {
            request.user = user;
            return this;
        }

        public CloudRequest build() {
            return request;
        }
    }
}

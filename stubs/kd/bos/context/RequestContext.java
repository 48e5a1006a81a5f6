/*
 * Stand-in for the host platform's RequestContext: the current request of the thread and its user.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String userId;
    private String userName;

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }

    public static void set(RequestContext requestContext) {
        CURRENT.set(requestContext);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

/*
 * Builds a new RequestContext for acting as another user.
 */
package kd.hr.hlcm.business.domian.utils;

import kd.bos.context.RequestContext;

/**
 * 请求上下文工具
 */
public class RequestContextUtils {

    /** 复制请求上下文并切换用户id */
    public static RequestContext copyRequestContext(RequestContext requestContext, String userId) {
        // Keeps the source context's user name and changes only the user id.
        return copyRequestContext(requestContext, userId, requestContext.getUserName());
    }

    /** 复制请求上下文并切换用户id和用户名 */
    public static RequestContext copyRequestContext(RequestContext requestContext, String userId, String userName) {
        // A new object is built, so the source context itself is not modified.
        RequestContext copy = new RequestContext();
        copy.setUserId(userId);
        copy.setUserName(userName);
        return copy;
    }
}

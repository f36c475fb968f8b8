package com.peltevo.dc.base.request;

/**
 * 按照给出的方法名来命名
 */

public class MethodRequest extends BaseRequest {
    public MethodRequest(String method) {
        super();
        // Assigned after super() has already run the empty method() hook.
        this.method = method;
    }

    @Override
    protected void method() {

    }
}

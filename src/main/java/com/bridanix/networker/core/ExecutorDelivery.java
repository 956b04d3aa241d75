/*
 * Delivers a request's outcome on the thread that owns the given Handler. The request is marked
 * delivered on the calling thread; then the success or error callback, finish and the optional
 * follow-up Runnable run on the Handler's thread, in that order. postResponse without a Runnable
 * and postError both funnel into the three-argument form.
 */
package com.bridanix.networker.core;

import android.os.Handler;

/**
 * 在 handler 所在线程交付请求结果（默认主线程），交付后结束请求
 */
public class ExecutorDelivery implements ResponseDelivery {

    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response response, final Runnable runnable) {
        // Marked before posting, so the flag is already set while the Runnable is still waiting in
        // the Handler's queue.
        request.markDelivered();
        mHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (response.isSuccess()) {
                    ((Request<Object>) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                // finish always runs after the callback, and the extra runnable only after finish.
                request.finish("done");
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, NetError error) {
        postResponse(request, Response.error(error), null);
    }
}

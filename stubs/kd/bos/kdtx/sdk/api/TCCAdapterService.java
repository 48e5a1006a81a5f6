/*
 * Stand-in for the host platform's TCCAdapterService: the participant of a try-confirm-cancel
 * transaction, called by the host's transaction coordinator.
 */
package kd.bos.kdtx.sdk.api;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class TCCAdapterService {

    public abstract void Try(Object confirmEntity) throws Exception;

    public abstract DtxResponse confirm(Object confirmEntity, Object ext) throws Exception;

    public abstract void cancel(Object confirmEntity) throws Exception;
}

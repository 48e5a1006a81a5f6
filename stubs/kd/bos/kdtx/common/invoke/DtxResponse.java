/*
 * Stand-in for the host platform's DtxResponse: the answer of a TCC confirm.
 */
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}

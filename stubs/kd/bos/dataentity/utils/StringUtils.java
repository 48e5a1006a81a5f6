/*
 * Stand-in for the host platform's StringUtils: the commons-lang3 one.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}

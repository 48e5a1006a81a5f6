/*
 * Stand-in for the host platform's HRObjectUtils: the commons-lang3 ObjectUtils.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils extends ObjectUtils {
}

/*
 * Declares an empty abstract class: it has no members and cannot be instantiated.
 */
package com.dalleren.melronia.biz;

public abstract class BizConstantsC {
}

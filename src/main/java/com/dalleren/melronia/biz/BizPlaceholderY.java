/*
 * Declares an abstract class whose body is empty, so it adds nothing.
 */
package com.dalleren.melronia.biz;

public abstract class BizPlaceholderY {

}

package com.torvevan.modfuts.crop;

/**
 * Common base of the menu controllers.
 */
public abstract class BaseController {
}

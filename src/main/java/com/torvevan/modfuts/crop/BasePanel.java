/*
 * An empty base class that declares no members and adds no behaviour.
 */
package com.torvevan.modfuts.crop;

public class BasePanel {
}

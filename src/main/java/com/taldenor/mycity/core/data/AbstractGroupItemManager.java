/*
 * Base class that gives each subclass a log tag equal to its simple class name.
 */
package com.taldenor.mycity.core.data;

abstract class AbstractGroupItemManager {

    protected final String TAG = this.getClass().getSimpleName();

}

/*
 * Declares one accessor, the title, for implementing types.
 */
package com.taldenor.mycity.core.data;

interface HasTitle {
    String getTitle();
}

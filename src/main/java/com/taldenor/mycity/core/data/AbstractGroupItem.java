/*
 * Declares an empty package-private abstract type with no members.
 */
package com.taldenor.mycity.core.data;

abstract class AbstractGroupItem {}

/*
 * Declares no members; everything comes from AbstractGroupItemManager.
 */
package com.taldenor.mycity.core.data;

public class GalleryItemManager extends AbstractGroupItemManager {
}

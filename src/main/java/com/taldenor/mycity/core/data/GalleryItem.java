/*
 * Declares no members; everything comes from AbstractGroupItem.
 */
package com.taldenor.mycity.core.data;

public class GalleryItem extends AbstractGroupItem {
}

/*
 * Pairs each point-of-interest media format with its EMime, and exposes the MIME category through
 * that EMime's getType.
 */
package com.taldenor.mycity.core.helpers;

public enum EPoiMediaMime{
    JPG(EMime.jpeg), // image
    PNG(EMime.png) // image
    ;

    private EMime mContentType;

    EPoiMediaMime(EMime contentType){
        this.mContentType = contentType;
    }

    public EMime getMime(){ return this.mContentType; }

    public EMimeType getType(){ return this.mContentType.getType(); }
}

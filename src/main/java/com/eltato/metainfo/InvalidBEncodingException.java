/*
 * IOException subtype built only from a message string.
 */
package com.eltato.metainfo;

import java.io.IOException;

public class InvalidBEncodingException extends IOException{
    public InvalidBEncodingException (String message){
        super(message);
    }
}

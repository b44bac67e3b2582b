/*
 * Checked exception with no members; only its type carries meaning.
 */
package com.draravik.aprisaxe.crossconnect.ui.actions;

class BlankFieldException extends Exception {
    
}

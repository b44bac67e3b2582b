package com.draravik.aprisaxe.crossconnect.ui.actions;

/**
 * This exception should be thrown if the local radio does
 * not have permission to postconfigure.
 * 
 *
 */
class InsufficientPrivilegesLocalException extends Exception{
}

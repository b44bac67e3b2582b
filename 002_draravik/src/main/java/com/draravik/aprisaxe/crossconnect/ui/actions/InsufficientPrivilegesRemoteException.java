package com.draravik.aprisaxe.crossconnect.ui.actions;

/**
 * This exception should be thrown if the remote radio does
 * not have permission to postconfigure using the account
 * specified here.
 * 
 *
 */
class InsufficientPrivilegesRemoteException extends Exception{
}

package com.draravik.aprisaxe.crossconnect.ui.actions;

/**
 * This exception should be thrown if the remote radio
 * could not be logged in.
 * 
 *
 */
class RemoteLoginFailedException extends Exception{
}

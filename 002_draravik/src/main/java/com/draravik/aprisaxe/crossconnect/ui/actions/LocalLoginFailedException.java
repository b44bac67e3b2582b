package com.draravik.aprisaxe.crossconnect.ui.actions;

/**
 * This exception should be thrown if the local radio
 * could not be logged in.
 * 
 *
 */
class LocalLoginFailedException extends Exception{
}

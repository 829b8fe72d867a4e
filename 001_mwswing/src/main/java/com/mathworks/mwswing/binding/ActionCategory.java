package com.mathworks.mwswing.binding;

/**
 * The category an action is listed under in the ActionRegistry. Actions carry it under the key
 * "ActionCategory".
 */
public class ActionCategory {
}

/*
 * Declares an empty package-private class with no members.
 */
package com.mathworks.mwswing.modality;

class ModalManagerImpl$1 {}

/*
 * Declares an empty public class with no declared members.
 */
package com.selbetia.pos.ui.viewmodel;

public class ViewModelStub {}

package com.milevo.sk10375;

/**
 * UITextView's filter: drops 4-byte UTF-8 characters as UITextFieldFilter does.
 */
public class UITextViewFilter extends UITextFieldFilter
{
}

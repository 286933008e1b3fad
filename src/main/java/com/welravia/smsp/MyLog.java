/*
 * An empty class with no fields or methods.
 */
package com.welravia.smsp;

public class MyLog
{
}

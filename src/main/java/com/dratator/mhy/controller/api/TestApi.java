/*
 * Declares an empty class with no fields or methods.
 */
package com.dratator.mhy.controller.api;

public class TestApi
{
}

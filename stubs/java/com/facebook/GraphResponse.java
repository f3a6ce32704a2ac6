// Stand-in for the Facebook sign-in service: the response handed with a GraphRequest's answer.
package com.facebook;

public class GraphResponse
{
}

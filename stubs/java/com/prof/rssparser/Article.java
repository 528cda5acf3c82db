// Stand-in for the RSS parser library's Article (not served): only used as a type.
package com.prof.rssparser;

public class Article {
}

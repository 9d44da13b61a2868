/*
 * Checks that the LinkedIn base string extractor keeps tildes literal in both the URL and the
 * OAuth parameter value, while ':', '/' and '=' are still percent-encoded and '&' joins the verb,
 * URL and parameters.
 */
package org.scribe.extensions.linkedin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Verb;

public class LinkedInBaseStringExtractorImplTest {

  @Test
  public void tildesStayInTheBaseString() {
    OAuthRequest request = new OAuthRequest(Verb.GET, "http://api.linkedin.com/v1/people/~/connections");
    request.addOAuthParameter("oauth_token", "a~b");
    assertEquals("GET&http%3A%2F%2Fapi.linkedin.com%2Fv1%2Fpeople%2F~%2Fconnections&oauth_token%3Da~b",
        new LinkedInBaseStringExtractorImpl().extract(request));
  }
}

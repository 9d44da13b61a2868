package org.scribe.extensions.linkedin;

import org.scribe.extractors.BaseStringExtractorImpl;
import org.scribe.model.OAuthRequest;

/**
 * LinkedIn Base String Extractor.
 * Leaves tildes unescaped in the base string.
 */
public class LinkedInBaseStringExtractorImpl extends BaseStringExtractorImpl
{

  @Override
  public String extract(OAuthRequest request)
  {
    // Undoes the percent-encoding of tildes so the signed base string keeps them literal.
    return super.extract(request).replace("%7E", "~");
  }
}

/*
 * Checks that PostParserImpl wraps non-empty HTML as content with the MIME type text/html and the
 * HTML as extras, and that empty HTML gives an absent result.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostParserImplTest {

    @Test
    public void htmlBecomesTheAdContent() {
        assertEquals("<p>x</p>", new PostParserImpl().parse("<p>x</p>").get().getContent().getExtras());
        assertEquals("text/html", new PostParserImpl().parse("<p>x</p>").get().getContent().getMimeType());
    }

    @Test
    public void emptyHtmlGivesNoResponse() {
        assertFalse(new PostParserImpl().parse("").isPresent());
    }
}

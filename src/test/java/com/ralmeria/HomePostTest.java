/*
 * Tests posting from the Feed tab's upload button. openPost taps it, checks that PostActivity was
 * requested, and builds that activity from the captured intent. The first test picks a picture
 * through the library option, types a caption padded with spaces and posts. It then reads the
 * single SocialPost saved for the user and checks the share offer's failure toast. The second test
 * shows that without a photo nothing is saved.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.home.PostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a photo with a caption: Feed tab upload -> PostActivity -> the feed. */
public class HomePostTest extends HomeTest {

    private PostActivity openPost(HomeActivity home) {
        home.findViewById(R.id.upload_photo_iv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    @Test
    public void postsAPhotoWithACaptionToMyFeed() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        HomeActivity home = openHome(me);
        PostActivity post = openPost(home);

        // the photo dialog opens at once; "library" picks a picture file
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.findViewById(R.id.dogprofile_btn_upload_library).performClick();
        // The gallery request this button started is answered by hand with a file URI to a PNG
        // written from the shared bytes.
        Intent pick = shadowOf(post).getNextStartedActivity();
        File picture = File.createTempFile("dog", ".png");
        Files.write(picture.toPath(), PNG);
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) post.findViewById(R.id.comment_et)).setText("  Rex at the beach ");
        post.findViewById(R.id.done_tv).performClick();

        // The success dialog must be a new one; comparing against choice stops the photo dialog,
        // which may still be the latest, from passing.
        waitFor("the posted dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != choice
                && "Posted to RalmeRia feed successfully.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Read straight from the server, filtered by the poster's UserInfo.
        List<ParseObject> posts = ParseQuery.getQuery("SocialPost").whereEqualTo("fromUserInfo", me.userInfo).find();
        assertEquals(1, posts.size());
        assertEquals("Rex at the beach", posts.get(0).getString("text"));
        assertEquals("photo", posts.get(0).getString("type"));
        assertTrue(posts.get(0).getParseFile("photo").getData().length > 0);

        // Facebook can't be had here: the share offer takes its failure path and the screen stays
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the share offer's failure path post its toast.
        idle(200);
        assertEquals("Please install Facebook app first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPostNeedsAPhoto() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        PostActivity post = openPost(openHome(me));
        // The photo dialog opens by itself; dismissing it leaves the post with no picture.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) post.findViewById(R.id.comment_et)).setText("No photo");
        post.findViewById(R.id.done_tv).performClick();
        idle(500);
        assertEquals("Please select photo.", ShadowToast.getTextOfLatestToast());
        // A count of zero shows that the refusal came before any save.
        assertEquals(0, ParseQuery.getQuery("SocialPost").whereEqualTo("fromUserInfo", me.userInfo).count());
    }
}

/*
 * Tests the community feed: opening it from the dashboard, likes, sharing, the My Posts tab,
 * writing a post and a refused send. It also covers comment replies with text and pictures, and
 * how the adapters bind reused rows. Posts are added straight into the server's state under its
 * lock, then the app's screens are driven and their requests checked against that state. The
 * server keeps posts from earlier tests, so counts are taken relative to what the feed already
 * holds, and the newest post is expected at the top.
 */
package com.app.farmneed

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.farmneed.activity.CommentActivity
import com.app.farmneed.activity.DashboardActivity
import com.app.farmneed.activity.PostActivity
import com.app.farmneed.adapters.CommentAdapter
import com.app.farmneed.adapters.CommunityAdapter
import com.app.farmneed.datatypes.CommunityDataType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import java.util.LinkedList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.Comment
import stubs.server.Post

class CommunityTest : FarmerTest() {

    /**
     * Builds the post and its comments, in order, under the server lock before the post joins
     * `st.posts`. Server threads reading posts therefore never see it half built. The post is
     * returned so a test can later read its likes.
     */
    private fun post(title: String, vararg comments: String) = synchronized(server.state) {
        val st = server.state
        Post(st.nextId(), 1, title, "From the field", "", st.now()).also { p ->
            comments.forEach { p.comments += Comment(st.nextId(), 1, it, "", st.now()) }
            st.posts += p
        }
    }

    /** The dashboard opened on the community page, as from its bottom tab. */
    private fun openFeed(): Pair<DashboardActivity, View> {
        // The `PAGE` extra asks the dashboard for the community page. It is ready once the bottom
        // bar shows `menu_profile` selected, the tab that shows the community page.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(FARMNEED.getInstance(), DashboardActivity::class.java).putExtra("PAGE", "CommunityFragment")).setup().get()
        val tabs = dashboard.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertTrue(idleUntil { tabs.selectedItemId == R.id.menu_profile })
        idleFor(500)
        var page: View? = null
        // The fragment is looked up by tag on every round because it is added later. It counts as
        // ready only once its list has an adapter.
        assertTrue(idleUntil {
            page = dashboard.supportFragmentManager.findFragmentByTag("CommunityFragment")?.view
            page?.findViewById<RecyclerView>(R.id.soillist)?.adapter != null
        })
        return dashboard to page!!
    }

    private fun row(list: RecyclerView, i: Int): View {
        // The row may bind only on a later looper pass. The wait's result is ignored, so a row
        // that never appears fails at the `!!` below.
        idleUntil { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun feedByTabLikeAndNewPost() {
        val user = signInWithCrop("9000000201")
        val first = post("Rain at last")
        val (dashboard, page) = openFeed()
        val list = page.findViewById<RecyclerView>(R.id.soillist)
        val before = list.adapter!!.itemCount // posts of earlier tests stay on the server
        // The post added by this test is the newest, so it is at position 0.
        assertTrue(texts(row(list, 0)).contains("Rain at last"))

        // A like shows at once and reaches the server.
        row(list, 0).findViewById<TextView>(R.id.textView37).performClick()
        // The label changes from the click alone, before the server answers; the next line then
        // waits for the server to record the like.
        assertEquals("1 Like", row(list, 0).findViewById<TextView>(R.id.textView37).text.toString())
        assertTrue(idleUntil { synchronized(server.state) { user.id in first.likes } })

        // Shared where the picture cannot be stored: the text alone.
        row(list, 0).findViewById<TextView>(R.id.textView39).performClick()
        // Sharing starts a chooser whose `EXTRA_INTENT` holds the real share intent. A type of
        // `text/plain` shows no picture was attached.
        val shared = shadowOf(dashboard).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", shared.type)

        // "My Posts" (mode 2) is empty for this user and says so; the tabs stay.
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        // Tab 1 is My Posts. This user has none, so the no-data text shows while the tab bar stays
        // visible.
        tabs.getTabAt(1)!!.select()
        assertTrue(idleUntil { page.findViewById<TextView>(R.id.nodatafound).isShown })
        assertTrue(tabs.isShown)

        // A new post: subject from the server, free title for "Other", counter, picture; the feed reloads.
        dashboard.findViewById<FloatingActionButton>(R.id.floatingActionButton).performClick()
        val postIntent = shadowOf(dashboard).nextStartedActivity
        val post = Robolectric.buildActivity(PostActivity::class.java, postIntent).setup().get()
        val subjects = post.findViewById<Spinner>(R.id.spinner4)
        assertTrue(idleUntil { subjects.adapter?.count == server.state.content.postSubjects.size })
        val title = post.findViewById<EditText>(R.id.editTextTextPersonName3)
        // Subject 1 fills the title with its own text and hides the field. Subject 3 shows the
        // field empty for a typed title.
        subjects.setSelection(1)
        assertTrue(idleUntil { title.text.toString() == "I see spots on the leaves" })
        assertEquals(View.GONE, title.visibility)
        subjects.setSelection(3)
        assertTrue(idleUntil { title.visibility == View.VISIBLE && title.text.isEmpty() })
        title.setText("Village fair")
        post.findViewById<EditText>(R.id.editTextTextPersonName4).setText("Seeds on sale")
        assertEquals("13 words", post.findViewById<TextView>(R.id.textView68).text.toString())
        // `textView67` opens the picture picker, and `cropResult` hands a picture back; the
        // preview then becomes visible.
        post.findViewById<View>(R.id.textView67).performClick()
        cropResult(post)
        assertEquals(View.VISIBLE, post.findViewById<ImageView>(R.id.imageView23).visibility)
        // Refused (a token the server does not know): a notice, and the post stays to send again.
        refuseRequests()
        post.findViewById<View>(R.id.button5).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Try After sometime." })
        assertFalse(post.isFinishing)
        acceptRequests(user)
        post.findViewById<View>(R.id.button5).performClick()
        assertTrue(idleUntil { post.isFinishing })
        // The newest server post must carry the typed title and description and belong to the
        // signed-in user.
        val sent = synchronized(server.state) { server.state.posts.last() }
        assertEquals(listOf("Village fair", "Seeds on sale", user.id), listOf(sent.title, sent.description, sent.userId))
        // Uploads are keyed by `post_imgs/` plus the file name stored on the post.
        assertTrue(server.state.uploads.containsKey("post_imgs/" + sent.image))
        // Robolectric does not pass results between activities by itself. `receiveResult` hands
        // the post screen's result to the dashboard, which reloads the feed.
        shadowOf(dashboard).receiveResult(postIntent, shadowOf(post).resultCode, shadowOf(post).resultIntent)
        // The feed is back with exactly one post more than before, and visible again after the
        // empty My Posts view.
        assertTrue(idleUntil { list.adapter?.itemCount == before + 1 && list.isShown })
        assertTrue(texts(row(list, 0)).contains("Village fair"))
    }

    @Test
    fun commentsNewestLastTextAndPictureRepliesAndCountBackToFeed() {
        val user = signInWithCrop("9000000202")
        post("Harvest", "first word", "second word")
        val (dashboard, page) = openFeed()
        val feed = page.findViewById<RecyclerView>(R.id.soillist)
        // `textView38` on a feed row opens that post's comments screen.
        row(feed, 0).findViewById<TextView>(R.id.textView38).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        val screen = Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.expertlist)
        // Comments are listed oldest first, so the second seeded comment is at position 1 and new
        // replies are added at the end.
        assertTrue(idleUntil { list.adapter?.itemCount == 2 })
        assertTrue(texts(row(list, 1)).contains("second word"))

        screen.findViewById<EditText>(R.id.editTextTextPersonName3).setText("third word")
        screen.findViewById<View>(R.id.button2).performClick()
        assertTrue(idleUntil { list.adapter?.itemCount == 3 })
        assertTrue(texts(row(list, 2)).contains("third word"))
        // The server records the text reply as this user's.
        assertEquals(user.id, server.state.posts.last().comments.last().userId)

        // `imageView13` sends a picture as a reply. After `cropResult`, a fourth row appears and
        // the picture is stored under `post_imgs`.
        screen.findViewById<View>(R.id.imageView13).performClick()
        cropResult(screen)
        assertTrue(idleUntil { list.adapter?.itemCount == 4 })
        val picture = synchronized(server.state) { server.state.posts.last().comments.last().image }
        assertTrue(server.state.uploads.containsKey("post_imgs/$picture"))

        // Back finishes the screen with result code 2002. Passing that result to the dashboard
        // updates the feed row's count: 2 seeded comments plus the text and picture replies give
        // "4 Comment".
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        assertEquals(2002, shadowOf(screen).resultCode)
        shadowOf(dashboard).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // With no predicate this waits the whole polling window, giving the dashboard time to
        // redraw the row.
        idleUntil()
        assertEquals("4 Comment", row(feed, 0).findViewById<TextView>(R.id.textView38).text.toString())
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnAuthorsStatus() {
        // Binds two rows into one holder, the way a list reuses a row view. The first row sets a
        // status on the holder, and binding the second row must leave the label empty.
        val parent = FrameLayout(FARMNEED.getInstance())
        // Builds the `LinkedList` both adapters take from JSON literals parsed by Gson.
        fun rows(vararg json: String) = LinkedList(json.map { Gson().fromJson(it, CommunityDataType::class.java) })
        // A verified author, then one with no type, status or picture, bound into the same view.
        val feed = CommunityAdapter(rows("""{"user_type":"1","user_status":"Verified"}""", """{"user_image":null}"""), FARMNEED.getInstance())
        val post = feed.onCreateViewHolder(parent, 0)
        feed.onBindViewHolder(post, 0)
        feed.onBindViewHolder(post, 1)
        assertEquals("", post.varified.text.toString())
        // The same check for replies: a verified replier, then one whose type is empty.
        val replies = CommentAdapter(rows("""{"rep_utype":"1","rep_user_status":"Verified"}""", """{"rep_utype":""}"""))
        val reply = replies.onCreateViewHolder(parent, 0)
        replies.onBindViewHolder(reply, 0)
        replies.onBindViewHolder(reply, 1)
        assertEquals("", reply.varified.text.toString())
    }

    @Test
    fun aFailedFeedSaysNoData() {
        signInWithCrop("9000000203")
        // A token the server does not know: the feed request is refused (401).
        refuseRequests()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(FARMNEED.getInstance(), DashboardActivity::class.java).putExtra("PAGE", "CommunityFragment")).setup().get()
        idleUntil()
        // The community tab is selected directly rather than waiting for the `PAGE` extra to
        // select it. On a refused feed the page must show its no-data text and hide the list.
        dashboard.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menu_profile
        idleFor(500)
        var page: View? = null
        assertTrue(idleUntil {
            page = dashboard.supportFragmentManager.findFragmentByTag("CommunityFragment")?.view
            page?.findViewById<TextView>(R.id.nodatafound)?.isShown == true
        })
        assertEquals(View.GONE, page!!.findViewById<RecyclerView>(R.id.soillist).visibility)
    }
}

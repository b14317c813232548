/*
 * Exercises the Zoho Desk community callbacks and the knowledge-base article entity under
 * Robolectric. The first test drives five callbacks through a failed sync and then a successful
 * one, reading from the activity's shadow the URI of whatever each one started. The second maps
 * JSON through Gson into KBArticleEntity and checks how the myVote field turns into likeOrDislike.
 */
package com.quanevo.bfg.placeholder

import android.app.Activity
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_community.CommunityHomeCallback
import com.zoho.desk.asap.asap_community.CommunityLaunchCallback
import com.zoho.desk.asap.asap_community.CommunityRefreshCallback
import com.zoho.desk.asap.asap_community.CommunityTopicCallback
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    @Test
    fun onlyASuccessfulSyncOpensEachCommunityScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val callbacks = listOf(
            CommunityHomeCallback(activity), CommunityLaunchCallback(activity), CommunityRefreshCallback(activity),
            CommunityTopicCallback(activity, "t-7", false), CommunityTopicCallback(activity, "t-8", true)
        )
        // After serverHitNeeded, an exception must start nothing; the assertion below checks this
        // for all five callbacks at once.
        callbacks.forEach {
            it.serverHitNeeded()
            it.onException(ZDPortalException(1, "offline"))
        }
        assertNull(shadowOf(activity).nextStartedActivity)

        // nextStartedActivity takes one intent off the shadow's queue per call, so reading it
        // right after each onASAPSyncSuccess pairs each URI with its callback, in list order.
        val opened = callbacks.map {
            it.onASAPSyncSuccess()
            shadowOf(activity).nextStartedActivity.dataString
        }
        // The two topic callbacks differ only in their boolean: false gives
        // "portal/community/topic/t-7" and true gives "portal/community/t-8".
        assertEquals(
            listOf("portal/community/home", "portal/community", "portal/community?refresh=true",
                "portal/community/topic/t-7", "portal/community/t-8"),
            opened
        )
    }

    @Test
    fun aKnowledgeBaseArticleMapsFromJsonAndItsVoteWins() {
        // The "%s" is filled by String.format with the vote, while likeOrDislike is fixed at 5 in
        // the JSON, so each expectation shows whether the vote or the raw field wins.
        val json = """{"id":"a1","title":"Saving","author":{},"likeCount":3,"tags":["saves"],"likeOrDislike":5,"myVote":"%s"}"""
        val liked = Gson().fromJson(json.format("liked"), KBArticleEntity::class.java)
        assertEquals("a1", liked.id)
        assertEquals(listOf("saves"), liked.tags)
        assertNotNull(liked.author)
        // Traced: "liked" gives 1 and "disliked" gives 2, while "none" leaves the JSON's own 5 in
        // place.
        assertEquals(1, liked.likeOrDislike)
        assertEquals(2, Gson().fromJson(json.format("disliked"), KBArticleEntity::class.java).likeOrDislike)
        assertEquals(5, Gson().fromJson(json.format("none"), KBArticleEntity::class.java).likeOrDislike)
    }
}

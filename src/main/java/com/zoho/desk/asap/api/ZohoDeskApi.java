/*
 * Declares the help-desk portal's REST endpoints as a Retrofit interface, with one abstract method
 * per HTTP call, plus a factory that turns the interface into a working client. ApiFactory.create2
 * builds an OkHttp client whose interceptor reads the portal domain again for each request and
 * rewrites the host. It then binds the interface to that client with Gson conversion, under the
 * domain's portal/api/ base path. Callers pass path ids, a query map and usually a token for the
 * Authorization header, and get back a Call that does nothing until it is run. The only shared
 * input is the domain that ZohoDeskAPIImpl.getDomainFromResponse yields for the given Context,
 * read once when the client is built and again on each request.
 */
package com.zoho.desk.asap.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.response.ASAPAccounts;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.ASAPAttachmentsList;
import com.zoho.desk.asap.api.response.ASAPBadges;
import com.zoho.desk.asap.api.response.ASAPCommunityUser;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;
import com.zoho.desk.asap.api.response.ASAPScoreBoards;
import com.zoho.desk.asap.api.response.ASAPUserStatistics;
import com.zoho.desk.asap.api.response.ASAPUsersList;
import com.zoho.desk.asap.api.response.ArticleCommentsList;
import com.zoho.desk.asap.api.response.CommunityCategoriesList;
import com.zoho.desk.asap.api.response.CommunityCategory;
import com.zoho.desk.asap.api.response.CommunityPreference;
import com.zoho.desk.asap.api.response.CommunityTopic;
import com.zoho.desk.asap.api.response.CommunityTopicComment;
import com.zoho.desk.asap.api.response.DepartmentsList;
import com.zoho.desk.asap.api.response.DeskTopicsList;
import com.zoho.desk.asap.api.response.DeskUserProfile;
import com.zoho.desk.asap.api.response.DeskUserProfileWrapper;
import com.zoho.desk.asap.api.response.HCPreferences;
import com.zoho.desk.asap.api.response.KBArticle;
import com.zoho.desk.asap.api.response.KBArticlesList;
import com.zoho.desk.asap.api.response.KBCategoriesList;
import com.zoho.desk.asap.api.response.KBCategory;
import com.zoho.desk.asap.api.response.KBPrevNextArticlesList;
import com.zoho.desk.asap.api.response.LayoutRulesList;
import com.zoho.desk.asap.api.response.Layouts;
import com.zoho.desk.asap.api.response.ProductsList;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.api.response.TicketConversation;
import com.zoho.desk.asap.api.response.TicketFieldsList;
import com.zoho.desk.asap.api.response.TicketForm;
import com.zoho.desk.asap.api.response.TicketResolution;
import com.zoho.desk.asap.api.response.TicketTemplate;
import com.zoho.desk.asap.api.response.TicketThread;
import com.zoho.desk.asap.api.response.TicketThreads;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.response.ValidationRulesList;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ZohoDeskApi {

    /**
     * The raw HashMap target means Gson fills the map with its generic forms, for example Double
     * for JSON numbers and maps for nested objects, so callers cast entries themselves.
     */
    @GET("feed/installationId")
    Call<HashMap> getInstallationId(@QueryMap Map<String, String> map, @Header("Authorization") String oAuthToken);

    /**
     * isRegister is a boolean header, which Retrofit sends as the text "true" or "false". The
     * registration data travels in the query string, not in a body, and this POST shares its path
     * with the DELETE below.
     */
    @POST("feed/register")
    Call<ResponseBody> registerFeed(@QueryMap Map<String, String> requestBody, @Header("isRegister") boolean isRegister, @Header("Authorization") String oAuthToken);

    /**
     * Same path, map and flag header as registerFeed; only the HTTP method differs.
     */
    @DELETE("feed/register")
    Call<ResponseBody> unregisterFeed(@QueryMap Map<String, String> requestBody, @Header("isRegister") boolean isRegister, @Header("Authorization") String oAuthToken);

    @GET("departments")
    Call<DepartmentsList> getDepartments(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("accounts")
    Call<ASAPAccounts> getAccounts(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("products")
    Call<ProductsList> getProducts(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("products/search")
    Call<ProductsList> searchProducts(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * featureFlags goes out as an extra header string, as in getTicketForm; passing null omits the
     * header rather than sending an empty one.
     */
    @GET("ticketsFields")
    Call<TicketFieldsList> getTicketFields(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken, @Header("featureFlags") String featureFlags);

    /**
     * Retrofit percent-encodes userId into the {userId} segment, and a null id throws
     * IllegalArgumentException when the request is built.
     */
    @GET("users/{userId}")
    Call<ASAPCommunityUser> getCommunityUser(@Path("userId") String userId, @QueryMap Map<String, String> map, @Header("Authorization") String oAuthToken);

    @GET("communityCategory/{categoryId}/followers")
    Call<ASAPUsersList> getCommunityCategoryFollowers(@Path("categoryId") String categoryId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopics/{topicId}/participants")
    Call<ASAPUsersList> getTopicParticipants(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopContributors")
    Call<ASAPUsersList> getTopContributors(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityUsers/{userId}/topics")
    Call<DeskTopicsList> getCommunityUserTopics(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("users/{userId}/scoreBoard")
    Call<ASAPScoreBoards> getUserScoreBoard(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("users/{userId}/gameAchievements")
    Call<ASAPGameAchievement> getGameAchievements(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("users/{userId}/badges")
    Call<ASAPBadges> getUserBadges(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityUsers/{userId}/statistics")
    Call<ASAPUserStatistics> getUserStatistics(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * GET, POST and PUT on the same "me" path differ in body and result type: GET reads the
     * profile, POST sends no body and parses a DeskUserProfileWrapper, and PUT sends a JSON body.
     */
    @GET("me")
    Call<DeskUserProfile> getUserProfile(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("me")
    Call<DeskUserProfileWrapper> postUserProfile(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The JsonObject is serialized by the Gson converter registered in create2. Retrofit binds
     * each parameter by its annotation, not by its position.
     */
    @PUT("me")
    Call<DeskUserProfile> updateUserProfile(@Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Follow and unfollow are separate POST endpoints with no body. The reply is a raw
     * ResponseBody, which callers should close once they have read it.
     */
    @POST("communityTopics/{topicId}/follow")
    Call<ResponseBody> followCommunityTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityTopics/{topicId}/unFollow")
    Call<ResponseBody> unfollowCommunityTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("me/followedCommunityTopics")
    Call<DeskTopicsList> getFollowedCommunityTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("myLayouts")
    Call<Layouts> getLayouts(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("ticketForm")
    Call<TicketForm> getTicketForm(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken, @Header("featureFlags") String featureFlags);

    /**
     * The result is an untyped JsonObject, so no model class fixes its shape and callers read
     * fields by name.
     */
    @GET("ticketsCountByFieldValues")
    Call<JsonObject> getTicketCountByFieldValues(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityPreferences")
    Call<CommunityPreference> getCommunityPreferences(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The {forumId} placeholder is filled from the parameter named topicId; only the annotation
     * value links the argument to the template.
     */
    @GET("communityTopics/{forumId}")
    Call<CommunityTopic> getCommunityTopic(@Path("forumId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopics")
    Call<DeskTopicsList> getCommunityTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @DELETE("communityTopics/{topicId}")
    Call<ResponseBody> deleteCommunityTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The endpoint returns a bare JSON array, so the type is List<CommunityTopicComment>. Gson
     * reads the element type from the generic return type kept in the method signature.
     */
    @GET("communityTopics/{topicId}/comments")
    Call<List<CommunityTopicComment>> getCommunityTopicComments(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityTopics/{topicId}/comments")
    Call<CommunityTopicComment> createCommunityTopicComment(@Body JsonObject jsonObject, @Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Both topicId and commentId fill path segments and must be non-null; the edited content
     * travels in the JSON body.
     */
    @PUT("communityTopics/{topicId}/comments/{commentId}")
    Call<CommunityTopicComment> updateCommunityTopicComment(@Body JsonObject jsonObject, @Path("topicId") String topicId, @Path("commentId") String commentId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The comment to delete is found by topic id plus comment id.
     */
    @DELETE("communityTopics/{topicId}/comments/{commentId}")
    Call<ResponseBody> deleteCommunityTopicComment(@Path("topicId") String topicId, @Path("commentId") String commentId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityTopics/{topicId}/like")
    Call<ResponseBody> likeCommunityTopic(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Create posts the body to the topic collection, while the update below PUTs it to a single
     * topic.
     */
    @POST("communityTopics")
    Call<CommunityTopic> createCommunityTopic(@Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @PUT("communityTopics/{topicId}")
    Call<CommunityTopic> updateCommunityTopic(@Path("topicId") String topicId, @Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopicByPermalink")
    Call<CommunityTopic> getCommunityTopicByPermalink(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopics/search")
    Call<DeskTopicsList> searchCommunityTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("unrepliedCommunityTopics")
    Call<DeskTopicsList> getUnrepliedTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityMyDraftedTopics")
    Call<DeskTopicsList> getDraftedTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Moving a drafted topic is a PUT with a JSON body on that topic's move sub-path, and the
     * result comes back as a raw body.
     */
    @PUT("communityMyDraftedTopics/{topicId}/move")
    Call<ResponseBody> moveDraftedTopic(@Path("topicId") String topicId, @Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("mostDiscussedCommunityTopics")
    Call<DeskTopicsList> getMostDiscussedTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("mostPopularCommunityTopics")
    Call<DeskTopicsList> getMostPopularCommunityTopics(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("tickets")
    Call<TicketsList> getTickets(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("tickets/search")
    Call<TicketsList> searchTickets(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Unlike the single-ticket create, this method has no Authorization header parameter, so only
     * the JSON body and the query map shape the request.
     */
    @POST("createTickets")
    Call<Ticket> createTicketsBatch(@Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams);

    /**
     * Creates a single ticket from a JSON body and parses the reply into a Ticket.
     */
    @POST("tickets")
    Call<Ticket> createTicket(@Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("tickets/{ticketId}")
    Call<Ticket> getTicket(@Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @PUT("tickets/{ticketId}")
    Call<Ticket> updateTicket(@Body JsonObject jsonObject, @Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The {id} placeholder takes the ticketId argument.
     */
    @GET("tickets/{id}/attachments")
    Call<ASAPAttachmentsList> getTicketAttachments(@Path("id") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * skipPlainTextConversion is sent as a "true" or "false" header, the same flag used when
     * adding and updating ticket comments.
     */
    @GET("tickets/{ticketId}/conversations")
    Call<TicketConversation> getTicketConversations(@Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken, @Header("skipPlainTextConversion") boolean skipPlainTextConversion);

    /**
     * If it is a plain text request skipPlainTextConversion should be true.
     *
     * **/
    @POST("tickets/{ticketId}/comments")
    Call<TicketComment> addTicketComment(@Body JsonObject jsonObject, @Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken, @Header("skipPlainTextConversion") boolean skipPlainTextConversion);

    /**
     * Carries the same plain-text header as addTicketComment, with both ticket and comment ids in
     * the path.
     */
    @PUT("tickets/{ticketId}/comments/{commentId}")
    Call<TicketComment> updateTicketComment(@Body JsonObject jsonObject, @Path("ticketId") String ticketId, @Path("commentId") String commentId, @QueryMap Map<String, String>
            queryParams, @Header("Authorization") String oAuthToken, @Header("skipPlainTextConversion") boolean skipPlainTextConversion);

    @DELETE("tickets/{ticketId}/comments/{commentId}")
    Call<ResponseBody> deleteTicketComment(@Path("ticketId") String ticketId, @Path("commentId") String commentId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The list read goes to the threads collection, and the single-thread read below adds threadId
     * as a further path segment.
     */
    @GET("tickets/{ticketId}/threads")
    Call<TicketThreads> getTicketThreads(@Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("tickets/{ticketId}/threads")
    Call<TicketThread> createTicketThread(@Body JsonObject jsonObject, @Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("tickets/{ticketId}/threads/{threadId}")
    Call<TicketThread> getTicketThread(@Path("ticketId") String ticketId, @Path("threadId") String threadId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @PUT("tickets/{ticketId}/threads/{threadId}")
    Call<TicketThread> updateTicketThread(@Body JsonObject jsonObject, @Path("ticketId") String ticketId, @Path("threadId") String threadId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("layoutRules")
    Call<LayoutRulesList> getLayoutRules(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The endpoint answers with a top-level JSON array, so the result is typed as
     * ArrayList<TicketTemplate> rather than a wrapper object.
     */
    @GET("ticketTemplates")
    Call<ArrayList<TicketTemplate>> getTicketTemplates(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("tickets/{ticketId}/resolution")
    Call<TicketResolution> getTicketResolution(@Path("ticketId") String ticketId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * A single template comes back as an untyped map; Gson's default object handling turns numbers
     * into Double and nested objects into maps.
     */
    @GET("ticketTemplates/{templateId}")
    Call<HashMap<String, Object>> getTicketTemplate(@Path("templateId") String templateId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("validationRules")
    Call<ValidationRulesList> getValidationRules(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles")
    Call<KBArticlesList> getKbArticles(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles/searchByTag")
    Call<KBArticlesList> searchKbArticlesByTag(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbRootCategories")
    Call<KBCategoriesList> getKbRootCategories(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbRootCategories/{categId}/categoryTree")
    Call<KBCategory> getKbCategoryTree(@Path("categId") String categId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("/portal/api/kbCategories/categoryTreeByPermalink")
    Call<KBCategory> getKbCategoryTreeByPermalink(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Both the article id and the locale id fill path segments, and both must be non-null.
     */
    @GET("kbArticles/{articleId}/locale/{locale_id}/previousNextArticles")
    Call<KBPrevNextArticlesList> getPreviousNextArticles(@Path("articleId") String articleId, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles/{id}/locale/{locale_id}")
    Call<KBArticle> getArticle(@Path("id") String id, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles/articleByPermalink")
    Call<KBArticle> getArticleByPermalink(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Like and dislike are POSTs without a body on sibling paths, keyed by the solutionId and
     * locale_id placeholders.
     */
    @POST("kbArticles/{solutionId}/locale/{locale_id}/like")
    Call<ResponseBody> likeArticle(@Path("solutionId") String solutionId, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("kbArticles/{solutionId}/locale/{locale_id}/dislike")
    Call<ResponseBody> dislikeArticle(@Path("solutionId") String solutionId, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Feedback is the one article action here that sends a JSON body.
     */
    @POST("kbArticles/{solutionId}/locale/{locale_id}/feedbacks")
    Call<ResponseBody> postArticleFeedback(@Path("solutionId") String solutionId, @Path("locale_id") String localeId, @Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles/{id}/locale/{locale_id}/attachments")
    Call<ASAPAttachmentsList> getArticleAttachments(@Path("id") String id, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles/{id}/locale/{locale_id}/comments")
    Call<ArticleCommentsList> getArticleComments(@Path("id") String id, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("kbArticles/{solutionId}/locale/{locale_id}/attachments/{attachId}/content")
    Call<ResponseBody> getArticleAttachmentContent(@Path("solutionId") String solutionId, @Path("locale_id") String localeId, @Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * A permalink lookup passes the permalink only through the query map, because the path holds
     * no id.
     */
    @GET("communityCategoryByPermalink")
    Call<CommunityCategory> getCommunityCategoryByPermalink(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityCategory/{categoryId}/follow")
    Call<ResponseBody> followCommunityCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityCategory/{categoryId}/unFollow")
    Call<ResponseBody> unfollowCommunityCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("me/followedCommunityCategories")
    Call<CommunityCategoriesList> getFollowedCommunityCategories(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityCategory/{categoryId}")
    Call<CommunityCategory> getCommunityCategory(@Path("categoryId") String categoryId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityCategory")
    Call<CommunityCategoriesList> getCommunityCategories(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Deleting a reply needs all three ids, one for each nested path level.
     */
    @DELETE("communityTopics/{topicId}/comments/{commentId}/replies/{replyId}")
    Call<ResponseBody> deleteCommunityReply(@Path("topicId") String topicId, @Path("commentId") String commentId, @Path("replyId") String replyId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityTopics/{topicId}/comments/{commentId}/replies")
    Call<CommunityTopicComment> createCommunityReply(@Body JsonObject jsonObject, @Path("topicId") String topicId, @Path("commentId") String commentId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);


    /**
     * This sends the same POST to the same path as followUser below, so the two methods build
     * identical requests from identical arguments.
     */
    @POST("communityUsers/{userId}/follow")
    Call<ResponseBody> followCommunityUser(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("communityUsers/{userId}/follow")
    Call<ResponseBody> followUser(@Path("userId") String userId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("me/followedCommunityUsers")
    Call<ASAPUsersList> getFollowedCommunityUsers(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * A class nested in an interface is implicitly public and static, so callers reach it as
     * ZohoDeskApi.ApiFactory.create2(context).
     */
    class ApiFactory extends ZohoNetworkProvider {

        /**
         * Each call builds a new OkHttpClient and a new Retrofit instance, so callers keep and
         * reuse the returned proxy instead of calling this for every request.
         */
        public static ZohoDeskApi create2(Context context) {

           // Redirects every request to the host of the current portal domain
           OkHttpClient client = ZohoNetworkProvider.getClientBuilder().addInterceptor(new Interceptor() {
                // This runs for each request and reads the domain again, so requests follow a
                // domain change made after create2 returned. Only the host is replaced; the
                // scheme, port, path and query of the original URL stay as they were.
                @Override public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String oldHost = request.url().host();
                    // If the domain string is not a valid URL, new URL throws
                    // MalformedURLException, which is an IOException. The failure then reaches the
                    // caller from execute, or through onFailure when the Call is enqueued.
                    URL newHost = new URL(ZohoDeskAPIImpl.getDomainFromResponse(context));
                    String newHostName = newHost.getHost();
                    if (oldHost != null && !oldHost.equals(newHostName)) {
                        HttpUrl httpUrl = request.url().newBuilder().host(newHostName).build();
                        request = request.newBuilder().url(httpUrl).build();
                    }
                    // The rewritten request, or the original one, continues down the chain.
                    return chain.proceed(request);
                }
            }).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ZohoDeskAPIImpl.getDomainFromResponse(context)+"portal/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            // Returns a proxy that creates a fresh Call each time one of its methods is invoked.
            return retrofit.create(ZohoDeskApi.class);
        }
    }

    @POST("communityAttachments")
    @Multipart
    Call<ASAPAttachmentUploadResponse> uploadCommunityAttachment(@Part MultipartBody.Part file, @QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Posts to the uploads collection, and deleteUpload below targets an item in that same
     * collection by attachId.
     */
    @POST("uploads")
    @Multipart
    Call<ASAPAttachmentUploadResponse> uploadAttachment(@Part MultipartBody.Part file, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The search result is an untyped JsonObject, so the caller picks out the sections it needs.
     */
    @GET("search")
    Call<JsonObject> search(@QueryMap Map<String,String> queryParams, @Header("Authorization") String oAuthToken);

    @DELETE("uploads/{attachId}")
    Call<ResponseBody> deleteUpload(@Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Removes an item from the collection that uploadCommunityAttachment posts to.
     */
    @DELETE("communityAttachments/{attachId}")
    Call<ResponseBody> deleteCommunityAttachment(@Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("helpCenters/{hcId}")
    Call<HCPreferences> getHelpCenterPreferences(@Path("hcId") String hcId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Both contact lookups pass their criteria only through the query map, with no path id.
     */
    @GET("contacts/searchByAccount")
    Call<ASAPContacts> searchContactsByAccount(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("contactsByIds")
    Call<ASAPContacts> getContactsByIds(@QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The email address fills a single path segment; Retrofit percent-encodes it, and a null value
     * fails the request build.
     */
    @GET("contacts/email/{emailId}")
    Call<ASAPContact> getContactByEmail(@Path("emailId") String emailId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @POST("contacts")
    Call<ASAPContact> createContact(@Body JsonObject jsonObject, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);


    /**
     * The {articleId} placeholder takes the argument named solutionId.
     */
    @GET("kbArticles/{articleId}/locale/{locale_id}/relatedArticles")
    Call<KBArticlesList> getRelatedArticles(@Path("articleId") String solutionId, @Path("locale_id") String localeId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopics/{topicId}/relatedArticles")
    Call<KBArticlesList> getTopicRelatedArticles(@Path("topicId") String topicId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * isKeywordMetricsNeeded is sent as a "true" or "false" header, alongside the search terms
     * carried in the query map.
     */
    @GET("kbArticles/search")
    Call<KBArticlesList> searchKbArticles(@QueryMap Map<String, String> queryParams, @Header("isKeywordMetricsNeeded") boolean isKeywordMetricsNeeded, @Header("Authorization") String oAuthToken);

    /**
     * Ticket, comment, thread and topic attachment content each have their own nested path, and
     * each returns the raw bytes as a ResponseBody that callers should close.
     */
    @GET("tickets/{ticketId}/attachments/{attachId}/content")
    Call<ResponseBody> getTicketAttachmentContent(@Path("ticketId") String ticketId, @Path("attachId") String attachId, @QueryMap Map<String,
            String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * The attachment is located through ticket, then comment, then attachment id, and all three
     * must be non-null.
     */
    @GET("tickets/{ticketId}/comments/{commentId}/attachments/{attachId}/content")
    Call<ResponseBody> getTicketCommentAttachmentContent(@Path("ticketId") String ticketId, @Path("commentId") String commentId, @Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("tickets/{ticketId}/threads/{threadId}/attachments/{attachId}/content")
    Call<ResponseBody> getThreadAttachmentContent(@Path("ticketId") String ticketId, @Path("threadId") String threadId, @Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Community comment attachments are nested under both the topic and the comment.
     */
    @GET("communityTopics/{topicId}/comments/{commentId}/attachments/{attachId}/content")
    Call<ResponseBody> getCommentAttachmentContent(@Path("topicId") String topicId, @Path("commentId") String commentId, @Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    @GET("communityTopics/{topicId}/attachments/{attachId}/content")
    Call<ResponseBody> getTopicAttachmentContent(@Path("topicId") String topicId, @Path("attachId") String attachId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);

    /**
     * Updating a reply needs three path ids plus the JSON body, mirroring the path of
     * deleteCommunityReply.
     */
    @PUT("communityTopics/{topicId}/comments/{commentId}/replies/{replyId}")
    Call<CommunityTopicComment> updateCommunityReply(@Body JsonObject jsonObject, @Path("topicId") String topicId, @Path("commentId") String commentId, @Path("replyId") String replyId, @QueryMap Map<String, String> queryParams, @Header("Authorization") String oAuthToken);


}

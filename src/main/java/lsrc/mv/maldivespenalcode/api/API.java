/*
 * Declares the server's HTTP endpoints for Retrofit to turn into a working client. Methods with a
 * return value block the calling thread and return the parsed body. Methods that take a Callback
 * return at once and hand the result to that callback. The GET calls fetch the penal code, crime
 * families, commentaries and the database update date. The form-encoded POST calls create members
 * and handle question threads and messages, each sending the username and password as fields.
 */
package lsrc.mv.maldivespenalcode.api;

import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.models.AuthResponse;
import lsrc.mv.maldivespenalcode.models.CommentaryRemote;
import lsrc.mv.maldivespenalcode.models.ConversationResponse;
import lsrc.mv.maldivespenalcode.models.LoginResponse;
import lsrc.mv.maldivespenalcode.models.MessageResponse;
import lsrc.mv.maldivespenalcode.models.SectionRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemoteCommon;
import lsrc.mv.maldivespenalcode.models.UpdateRemote;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface API {

    /**
     * This is a blocking call, so it must run off the main thread, as FetchDataTask does from
     * doInBackground.
     */
    @GET("/fetch/penal-code")
    public ArrayList<SectionRemote> getPenalData();

    /**
     * Uses the same endpoint as getPenalData, but the parsed list goes to the callback instead of
     * being returned.
     */
    @GET("/fetch/penal-code")
    public void getPenalDataAsync(Callback<ArrayList<SectionRemote>> cb);

    @GET("/fetch/crime-families")
    public ArrayList<SectionRemoteCommon> getCrimeFamilies();

    @GET("/fetch/commentaries")
    public ArrayList<CommentaryRemote> getCommentaries();


////////////////////////////////////////////////////////////////////////
///  API methods for LSRC reach and ask, not including data download approach
////////////////////////////////////////////////////////////////////////

    @FormUrlEncoded
    @POST("/create-member") //create new member
    void createMember(@Field("name") String name,
                      @Field("username") String username,
                      @Field("email") String email,
                      @Field("password") String password,
                      @Field("password_confirmation") String password_confirm,
                      Callback<AuthResponse> cb);

    /**
     * Each authenticated call below sends the username and password again rather than a token, so
     * the client must keep both to make these calls.
     */
    @FormUrlEncoded
    @POST("/fetch/user")    //Fetch user information after logging in
    public void fetchUser(@Field("username") String username,
                          @Field("password") String password,
                          Callback<LoginResponse> cb);


    @FormUrlEncoded
    @POST("/thread/create") //Create new post
    public void createThread(@Field("username") String username,
                             @Field("password") String password,
                             @Field("topic") String topic,
                             @Field("message_body") String msgBody,
                             Callback<AuthResponse> cb);


    /**
     * thread_id picks the existing thread that the message body is added to.
     */
    @FormUrlEncoded
    @POST("/send-message")  //send message to existing post
    public void sendMessage(@Field("username") String username,
                            @Field("password") String password,
                            @Field("thread_id") int thread_id,
                            @Field("message_body") String msgBody,
                            Callback<AuthResponse> cb);


    @FormUrlEncoded
    @POST("/fetch/threads") //Fetch user threads
    public void fetchThreads(@Field("username") String username,
                             @Field("password") String password,
                             Callback<ConversationResponse> cb);


    /**
     * thread_id selects which thread's messages are returned in the MessageResponse.
     */
    @FormUrlEncoded
    @POST("/fetch/messages")    //Fetch messages related to a Question + original question
    public void fetchMessages(@Field("username") String username,
                              @Field("password") String password,
                              @Field("thread_id") int thread_id,
                              Callback<MessageResponse> cb);

    /* System Methods that aren't associated with authenticated user actions */

    @GET("/fetch/db-update-date")
    public void getUpdateTime(Callback<UpdateRemote> cb);

}

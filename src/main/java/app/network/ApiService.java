/*
 * Declares the server's user, status, question, answer and crush endpoints for Retrofit. Each
 * method returns a Call of raw ResponseBody that the caller must start and parse. Nearly every
 * call sends the userId and uniqueDeviceId headers. Resource ids go into path segments, and
 * objects such as users and answer lists are serialized into the request body by the configured
 * converter.
 */
package app.network;

import com.welvivia.findmylove.DataTypes.AnswerData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiService {

	/**
	 * Paths begin with a slash, so Retrofit resolves them from the host root and drops any path
	 * that is part of the base URL.
	 */
	@POST("/users")
	Call<ResponseBody> createUser(@Header("userId") String userId,
	                   @Header("uniqueDeviceId") String uniqueDeviceId,
	                   @Body UserDataSERVER user);

	@PUT("/users/{id}")
	Call<ResponseBody> updateUser(@Header("userId") String userId,
	                   @Header("uniqueDeviceId") String uniqueDeviceId,
	                   @Path("id") String id,
	                   @Body UserDataSERVER user);

	@DELETE("/users/{id}")
	Call<ResponseBody> deleteUser(@Header("userId") String userId,
	                   @Header("uniqueDeviceId") String uniqueDeviceId,
	                   @Path("id") String id);

	@GET("/status/{userid}")
	Call<ResponseBody> getUserStatus(@Header("userId") String userId,
	                      @Header("uniqueDeviceId") String uniqueDeviceId,
	                      @Path("userid") String userid);

	/**
	 * Retrofit sends the boolean header as the text true or false.
	 */
	@GET("/questions/{userid}")
	Call<ResponseBody> getPendingQuestions(@Header("userId") String userId,
	                            @Header("uniqueDeviceId") String uniqueDeviceId,
	                            @Path("userid") String userid,
	                            @Header("isQuestionPending") boolean isQuestionPending);

	@PUT("/answers/{userid}")
	Call<ResponseBody> updateAnswers(@Header("userId") String userId,
	                      @Header("uniqueDeviceId") String uniqueDeviceId,
	                      @Path("userid") String userid,
	                      @Header("isUpdate") boolean isUpdate,
	                      @Body List<AnswerData> answers);

	@DELETE("/answers/{userid}")
	Call<ResponseBody> deleteAnswers(@Header("userId") String userId,
	                      @Header("uniqueDeviceId") String uniqueDeviceId,
	                      @Path("userid") String userid);

	@DELETE("/users/crush/{id}")
	Call<ResponseBody> deleteCrush(@Header("userId") String userId,
	                    @Header("uniqueDeviceId") String uniqueDeviceId,
	                    @Path("id") String id);

	/**
	 * The crush goes out as a prebuilt RequestBody, so it skips the converter and is sent exactly
	 * as the caller encoded it.
	 */
	@PUT("/users/crush/{id}")
	Call<ResponseBody> updateCrush(@Header("userId") String userId,
	                    @Header("uniqueDeviceId") String uniqueDeviceId,
	                    @Path("id") String id,
	                    @Body RequestBody crush);

	/**
	 * Title and message travel as headers on a GET with no user headers, so they must be valid
	 * header text.
	 */
	@GET("/notifyAdminOfSomething")
	Call<ResponseBody> notifyAdmin(@Header("title") String title,
	                    @Header("message") String message);

}

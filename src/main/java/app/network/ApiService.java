package app.network;

import com.welvivia.findmylove.DataTypes.AnswerData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import i.c0;
import i.f0;

import java.util.List;

import m.d_2;
import m.g0.a;
import m.g0.b;
import m.g0.i_2;
import m.g0.o;
import m.g0.p;
import m.g0.s;

/**
 * Every call carries the caller's userId and uniqueDeviceId as headers; path ids are separate from
 * the header userId.
 */
public interface ApiService {

	@m.g0.o("/users")
	d_2<f0> createUser(@i_2("userId") String userId,
	                   @i_2("uniqueDeviceId") String uniqueDeviceId,
	                   @a UserDataSERVER user);

	@p("/users/{id}")
	d_2<f0> updateUser(@i_2("userId") String userId,
	                   @i_2("uniqueDeviceId") String uniqueDeviceId,
	                   @s("id") String id,
	                   @a UserDataSERVER user);

	@b("/users/{id}")
	d_2<f0> deleteUser(@i_2("userId") String userId,
	                   @i_2("uniqueDeviceId") String uniqueDeviceId,
	                   @s("id") String id);

	/**
	 * Status and question routes use the path key userid, in lower case, unlike the id used by the
	 * user routes.
	 */
	@m.g0.f_2("/status/{userid}")
	d_2<f0> getUserStatus(@i_2("userId") String userId,
	                      @i_2("uniqueDeviceId") String uniqueDeviceId,
	                      @s("userid") String userid);

	@m.g0.f_2("/questions/{userid}")
	d_2<f0> getPendingQuestions(@i_2("userId") String userId,
	                            @i_2("uniqueDeviceId") String uniqueDeviceId,
	                            @s("userid") String userid,
	                            @i_2("isQuestionPending") boolean isQuestionPending);

	/**
	 * The answers list is sent as the request body, serialized by the converter set up in
	 * ApiClient.
	 */
	@p("/answers/{userid}")
	d_2<f0> updateAnswers(@i_2("userId") String userId,
	                      @i_2("uniqueDeviceId") String uniqueDeviceId,
	                      @s("userid") String userid,
	                      @i_2("isUpdate") boolean isUpdate,
	                      @a List<AnswerData> answers);

	@b("/answers/{userid}")
	d_2<f0> deleteAnswers(@i_2("userId") String userId,
	                      @i_2("uniqueDeviceId") String uniqueDeviceId,
	                      @s("userid") String userid);

	/**
	 * Crush routes sit under /users/crush and take the target id in the path.
	 */
	@b("/users/crush/{id}")
	d_2<f0> deleteCrush(@i_2("userId") String userId,
	                    @i_2("uniqueDeviceId") String uniqueDeviceId,
	                    @s("id") String id);

	@p("/users/crush/{id}")
	d_2<f0> updateCrush(@i_2("userId") String userId,
	                    @i_2("uniqueDeviceId") String uniqueDeviceId,
	                    @s("id") String id,
	                    @a c0 crush);

	/**
	 * Title and message travel as headers and need no user headers.
	 */
	@m.g0.f_2("/notifyAdminOfSomething")
	d_2<f0> notifyAdmin(@i_2("title") String title,
	                    @i_2("message") String message);

}

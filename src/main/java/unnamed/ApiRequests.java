/*
 * Wraps remote service calls as static methods: each one builds a request with createRequest and a
 * command code string, may set paging, method, operation, an id or a JSON body, runs it with
 * execute against AppContext's service URL and key, and then parses the reply with ResponseParser
 * or returns it raw. Failures surface only as ResponseError, because other exceptions are wrapped
 * as network errors. dispatch maps integer command numbers onto these methods and turns write
 * replies into items or alerts by their "OK" prefix. Its login branch fills AppContext.authInfo,
 * which most later calls pass as their key; idFilter and the AppContext fields are the shared
 * state.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.dravofen.android.base.AppContext;
import com.dravofen.android.common.JSONUtil;
import com.dravofen.common.AppType;
import com.dravofen.apps.domain.DeviceType;
import com.dravofen.message.domain.Message;
import com.dravofen.site.link.domain.Link;
import com.dravofen.tm.base.TrainKind;
import com.dravofen.tm.hr.domain.Employee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 封装与远程服务通信的操作（具体的通信操作在ApiService类中封装）
 *
 */
public class ApiRequests extends ApiService implements ServiceHandler {
	/**
	 * 序列化时只保留AgentFeeMode的id属性
	 */
	public static SimplePropertyPreFilter idFilter;

	static {
		// Binding the filter to AgentFeeMode means fastjson applies it only to AgentFeeMode
		// instances, including ones nested inside other beans. Every other class is written in
		// full, so passing idFilter for a Link or Template serializes that bean unchanged apart
		// from any nested AgentFeeMode values.
		idFilter = new SimplePropertyPreFilter(AgentFeeMode.class);
		// With "id" as the only include, an AgentFeeMode is reduced to its id. Adding a name here
		// widens the output of every call that passes idFilter.
		idFilter.getIncludes().add("id");
	}

	/**
	 * 查询链接列表
	 *
	 * @param link
	 *            : 查询条件
	 * @param startRow
	 *            : 从调用开始(从1开始)
	 * @param pageSize
	 *            : 需要返回的记录数量
	 * @return 字符串列表
	 * @throws ResponseError
	 */
	public static List<String> listLinks(Link link, int startRow,
			int pageSize) throws ResponseError {
		// Pages with command "1051": startRow and pageSize go on the request, and a null link
		// sends no body at all rather than an empty filter. The reply is read as a list of plain
		// strings.
		try {
			RequestBuilder builder = createRequest("1051");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			if (link != null) {
				builder.setBody(
						JSON.toJSONString(link, idFilter));
			}
			// AppContext.authInfo is the raw login reply that dispatch stores on success; before
			// that, this call carries whatever AppContext already holds.
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseStrings(retval);
		} catch (Exception e) {
			// A ResponseError raised by execute or by the parser is rethrown unchanged, so its
			// message reaches the caller. Any other exception, including a NullPointerException
			// from a null argument, becomes ResponseError.network. The other request methods below
			// repeat this catch.
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}

	}

	/**
	 * 查询推荐模板
	 *
	 * @param filterCriteria
	 *            查询条件
	 * @throws ResponseError
	 */
	public static ListResult<Template> queryTemplates(
			Template filterCriteria) throws ResponseError {
		// Command "1025" is shared with saveTemplate and deleteTemplate; this query sets neither
		// method nor operation and no paging, and a null filter sends no body.
		try {
			RequestBuilder builder = createRequest("1025");

			if (filterCriteria != null) {
				builder.setBody(
						JSON.toJSONString(filterCriteria, idFilter));
			}

			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseResult(retval, Template.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询招生人员
	 *
	 * @param friendInfo
	 *            : 查询条件
	 * @param startRow
	 *            : 从调用开始(从1开始)
	 * @param pageSize
	 *            : 需要返回的记录数量
	 * @return 招生人员列表
	 * @throws ResponseError
	 */
	public static ListResult<FriendInfo> queryRecords(FriendInfo friendInfo, int startRow,
			int pageSize) throws ResponseError {
		// Unlike most queries here, the body is serialized without idFilter and without a null
		// check, so it is set even when friendInfo is null.
		try {
			RequestBuilder builder = createRequest("1020");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			builder.setBody(JSON.toJSONString(friendInfo));
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseResult(retval, FriendInfo.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}

	}


	/**
	 * 查询学员
	 *
	 * @param id
	 *            学员ID
	 * @return 学员，未找到时为null
	 * @throws ResponseError
	 */
	public static DriverStudent findStudent(String id)
			throws ResponseError {
		// Uses the same "0007" command as queryStudents, but identifies the student with setId
		// instead of a JSON body and reads the reply as a plain list.
		try {

			RequestBuilder builder = createRequest("0007");
			builder.setId(id);
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			List<DriverStudent> students = ResponseParser.parseList(retval,
					DriverStudent.class);
			DriverStudent student = null;
			// Only the first element is returned; an empty list yields null, and any further
			// elements are ignored.
			if (!students.isEmpty()) {
				student = students.get(0);
			}
			return student;
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 查询标签信息
	 *
	 * @param tag
	 *            查询条件
	 * @throws ResponseError
	 */
	public static ListResult<Tag> queryTags(Tag tag)
			throws ResponseError {
		// There is no null guard, so the body is always set. Command "0012" is also used by addTag
		// and deleteTag, which add a method and an operation.
		try {
			RequestBuilder builder = createRequest("0012");

			builder.setBody(JSON.toJSONString(tag,
					idFilter));
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseResult(retval, Tag.class);
		} catch (Exception e) {
			if (e instanceof ResponseError) {
				throw (ResponseError) e;
			}
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询学员信息
	 *
	 * @param student
	 *            查询条件
	 * @param startRow
	 *            从1开始的当前页
	 * @param pageSize
	 *            页中应该包含的记录数
	 * @throws ResponseError
	 */
	public static ListResult<DriverStudent> queryStudents(
			DriverStudent student, int startRow, int pageSize)
			throws ResponseError {
		// A null student omits the body. dispatch case 17 calls this twice for a request with
		// startRow 1.
		try {

			RequestBuilder builder = createRequest("0007");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			if (student != null) {
				builder.setBody(JSON.toJSONString(student,
						idFilter));
			}

			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseResult(retval, DriverStudent.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询学员信息(带额外参数)
	 *
	 * @param student
	 *            查询条件
	 * @param startRow
	 *            从1开始的当前页
	 * @param pageSize
	 *            页中应该包含的记录数
	 * @param params
	 *            额外参数：baseUrl、USER_ID、KEY会被取出单独使用，其余作为请求参数
	 * @throws ResponseError
	 */
	public static ListResult<DriverStudent> queryStudentsWithParams(
			DriverStudent student, int startRow, int pageSize, Map<String, String> params)
			throws ResponseError {
		// Sends the same request as queryStudents, but params may override the target URL, user id
		// and key. params must be non-null, and the caller's map is changed because the override
		// keys are removed from it.
		try {
			RequestBuilder builder = createRequest("0007");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			if (student != null) {
				builder.setBody(JSON.toJSONString(student,
						idFilter));
			}
			String url = AppContext.getServiceUrl();
			String key = AppContext.authInfo;
			// The override keys are taken out with remove so they do not also travel in the extra
			// params. Example: {baseUrl=B, USER_ID=u1, page=2} gives url B + "/comm/busService",
			// user id u1, the default key and extra params {page=2}. An empty value leaves the
			// default in place, and that key stays in the map.
			if (StringUtil.isNotEmpty(params.get("baseUrl"))) {
				url = params.remove("baseUrl")
						+ "/comm/busService";
			}
			if (StringUtil.isNotEmpty(params.get("USER_ID"))) {
				builder.setUserId(params.remove("USER_ID"));
			}
			// A non-empty KEY replaces AppContext.authInfo as the key handed to execute, for this
			// call only.
			if (StringUtil.isNotEmpty(params.get("KEY"))) {
				// 带参请求
				key = params.remove("KEY");
			}
			// This must run after the removals above; moving it earlier would send baseUrl,
			// USER_ID and KEY as ordinary request parameters.
			builder.getExtraParams().putAll(params);

			String retval = builder.execute(url, key);

			return ResponseParser.parseResult(retval, DriverStudent.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 取指定报名信息中的学员状态
	 *
	 * @param student
	 *            : 包含需要的报名信息
	 * @return 状态字符串
	 * @throws ResponseError
	 */
	public static String fetchStudentStatus(DriverStudent student)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0011");
			if (student != null) {
				builder.setBody(JSON.toJSONString(student,
						idFilter));
			}
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			// Only the first string is returned. An empty reply list makes get(0) throw
			// IndexOutOfBoundsException, which the catch reports as a network error.
			return ResponseParser.parseStrings(retval).get(0);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 查询列表（第1页，每页20条）
	 *
	 * @param criteria
	 *            查询条件
	 * @throws ResponseError
	 */
	public static ListResult<ListCriteria> queryItems(ListCriteria criteria)
			throws ResponseError {
		// Always asks for the first page of 20 rows. The criteria are serialized with no null
		// check.
		try {
			RequestBuilder builder = createRequest("0004");
			builder.setStartRow(1);
			builder.setPageSize(20);
			builder.setBody(JSON.toJSONString(criteria,
					idFilter));
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseResult(retval, ListCriteria.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 重置数据
	 * 
	 * @param resetRequest
	 *            : 重置请求
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String resetData(ResetRequest resetRequest)
			throws ResponseError {
		// Sends command "1001" as an update with the extra parameter businessType=reset. The raw
		// reply is returned unparsed, and dispatch case 4097 passes it on as the single item.
		try {
			RequestBuilder builder = createRequest("1001");
			builder.setMethod("uploadXMLData");
			builder.setOperation("update");
			builder.getExtraParams().put("businessType", "reset");
			builder.setBody(JSON.toJSONString(resetRequest,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 更新消息
	 * 
	 * @param params
	 *            : 包含messageId，可带baseUrl、USER_ID、KEY
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String updateMessage(Map<String, String> params)
			throws ResponseError {
		// Reads params with get, not remove, so the caller's map is left unchanged, unlike in
		// queryStudentsWithParams. dispatch case 4130 passes its whole extra map here.
		try {
			String messageId = params.get("messageId");
			RequestBuilder builder = createRequest("1022");
			builder.setMethod("uploadXMLData");
			builder.setOperation("update");
			// The body is the bare messageId string, not JSON; a missing messageId sets a null
			// body.
			builder.setBody(messageId);
			String url = AppContext.getServiceUrl();
			String key = AppContext.authInfo;
			// Follows the same override rules as queryStudentsWithParams: baseUrl plus
			// "/comm/busService" replaces the service URL, USER_ID sets the user id and KEY
			// replaces the key, each only when non-empty.
			if (StringUtil.isNotEmpty(params.get("baseUrl"))) {
				url = params.get("baseUrl")
						+ "/comm/busService";
			}
			if (StringUtil.isNotEmpty(params.get("USER_ID"))) {
				builder.setUserId(params.get("USER_ID"));
			}
			if (StringUtil.isNotEmpty(params.get("KEY"))) {
				// 带参请求
				key = params.get("KEY");
			}

			return builder.execute(url, key);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 回复消息
	 *
	 * @param replyMessage
	 * @param params
	 *            : 可带baseUrl、USER_ID、KEY
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String replyMessage(ReplyMessage replyMessage,
			Map<String, String> params) throws ResponseError {
		// params must be non-null and follows the same baseUrl, USER_ID and KEY overrides as
		// updateMessage. dispatch case 4131 passes its extra map, and this method never reads the
		// paging keys in it.
		try {
			RequestBuilder builder = createRequest("1023");
			builder.setMethod("uploadXMLData");
			builder.setOperation("update");
			builder.setBody(JSON.toJSONString(replyMessage,
					idFilter));
			String url = AppContext.getServiceUrl();
			String key = AppContext.authInfo;
			if (StringUtil.isNotEmpty(params.get("baseUrl"))) {
				url = params.get("baseUrl")
						+ "/comm/busService";
			}
			if (StringUtil.isNotEmpty(params.get("USER_ID"))) {
				builder.setUserId(params.get("USER_ID"));
			}
			if (StringUtil.isNotEmpty(params.get("KEY"))) {
				// 带参请求
				key = params.get("KEY");
			}

			return builder.execute(url, key);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 得到返回的消息
	 * 
	 * @return 消息集合
	 * @throws ResponseError
	 */
	public static ListResult<Message> queryMessages()
			throws ResponseError {
		// Command "1022" with no body, method, operation or paging reads messages; the same code
		// with a body and the update operation is updateMessage.
		try {
			RequestBuilder builder = createRequest("1022");

			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseResult(retval, Message.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 保存通讯录
	 * 
	 * @param contactInfo
	 *            : 人员信息
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String saveMember(ContactInfo contactInfo)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0041");
			builder.setMethod("uploadXMLData");
			// Chooses insert when the id is null or empty and update otherwise, all under command
			// "0041".
			if (StringUtil.isEmpty(contactInfo.getId())) {
				builder.setOperation("insert");
			} else {
				builder.setOperation("update");
			}
			// Strips "+86", hyphens and spaces, so "+86 138-0000-0000" becomes "13800000000". A
			// null phone throws NullPointerException, which is reported as a network error.
			String phone = contactInfo.getPhone();
			phone = phone.replace("+86", "");
			phone = phone.replace("-", "");
			phone = phone.replace(" ", "");
			// Writes the cleaned number back into the caller's object before serialization, so the
			// caller sees the change even if the request then fails.
			contactInfo.setPhone(phone);
			builder.setBody(JSON.toJSONString(contactInfo,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 批量保存通讯录
	 * 
	 * @param contactInfo
	 *            : 人员信息
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String saveMembers(List<ContactInfo> contactInfo)
			throws ResponseError {
		// Always inserts and sends one JSON body per contact through setBodies. Each phone is
		// cleaned and written back as in saveMember. A null list fails in the loop before execute,
		// so no request is sent.
		try {
			RequestBuilder builder = createRequest("0041");
			builder.setMethod("uploadXMLData");
			builder.setOperation("insert");
			List<String> bodies = new ArrayList<String>();
			for (ContactInfo member : contactInfo) {
				String phone = member.getPhone();
				phone = phone.replace("+86", "");
				phone = phone.replace("-", "");
				phone = phone.replace(" ", "");
				member.setPhone(phone);
				bodies.add(
						JSON.toJSONString(member, idFilter));
			}
			builder.setBodies(bodies);
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 保存通知
	 * 
	 * @param notice
	 * @param operation
	 *            : "insert"时新增，否则修改
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String saveNotice(Notice notice, String
			operation) throws ResponseError {
		try {
			RequestBuilder builder = createRequest("1011");
			builder.setMethod("uploadXMLData");
			// Any operation other than "insert" becomes an update. A null operation throws from
			// equals and is reported as a network error.
			if (operation.equals("insert")) {
				builder.setOperation("insert");
			} else {
				builder.setOperation("update");
			}

			builder.setBody(JSON.toJSONString(notice,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 新增消息
	 * 
	 * @param message
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String sendMessage(Message message)
			throws ResponseError {
		// The message is serialized with plain fastjson, without idFilter, and no operation is
		// set.
		try {
			RequestBuilder builder = createRequest("1021");
			builder.setMethod("uploadXMLData");
			builder.setBody(JSON.toJSONString(message));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 添加好友
	 * 
	 * @param friendRequest
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String addFriend(FriendRequest friendRequest)
			throws ResponseError {
		// Has the same shape as sendMessage under command "1024": plain serialization, a method
		// only and no operation.
		try {
			RequestBuilder builder = createRequest("1024");
			builder.setMethod("uploadXMLData");
			builder.setBody(JSON.toJSONString(friendRequest));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 添加标签
	 * 
	 * @param label
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String addLabel(Label label)
			throws ResponseError {
		// Command "0021" is shared with queryLabels and deleteLabel.
		try {
			// 调用添加标签接口
			RequestBuilder builder = createRequest("0021");
			builder.setMethod("uploadXMLData");
			builder.setOperation("insert");
			builder.setBody(JSON.toJSONString(label,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 保存反馈
	 * 
	 * @param feedback
	 *            : 反馈需要保存的字段信息
	 * @param operation
	 *            : 指定对反馈进行的操作（新增或修改）
	 * @return 执行操作的结果
	 * @throws ResponseError
	 */
	public static String saveFeedback(Feedback feedback,
			String operation) throws ResponseError {
		try {
			// Stamps the system version and device name from AppContext onto the feedback, which
			// also changes the caller's object.
			feedback.setSystemVersion(AppContext.systemVersion);
			feedback.setDeviceName(AppContext.deviceName);
			RequestBuilder builder = createRequest("1009");
			builder.setMethod("uploadXMLData");
			// Only "insert" and "update" set an operation; any other value sends the request with
			// none set. A null operation throws before execute.
			if (operation.equals("insert"))
				builder.setOperation("insert");
			if (operation.equals("update"))
				builder.setOperation("update");
			builder.setBody(JSON.toJSONString(feedback,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 添加标签
	 * 
	 * @param tag
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String addTag(Tag tag) throws ResponseError {
		try {
			// 添加标签
			RequestBuilder builder = createRequest("0012");
			builder.setMethod("uploadXMLData");
			builder.setOperation("insert");
			builder.setBody(JSON.toJSONString(tag,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 更新员工信息
	 *
	 * @param employee
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String updateEmployee(Employee employee)
			throws ResponseError {
		// Always an update under "0024", the command queryEmployees reads with; the employee is
		// serialized without idFilter.
		try {
			RequestBuilder builder = createRequest("0024");
			builder.setBody(JSON.toJSONString(employee));
			builder.setMethod("uploadXMLData");
			builder.setOperation("update");
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 保存模板（有id时修改，否则新增）
	 * 
	 * @param template
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String saveTemplate(Template template)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("1025");
			builder.setMethod("uploadXMLData");
			// A null id means insert. Any non-null id, even an empty string, means update, whereas
			// saveMember treats an empty id as new.
			if (template.getId() != null) {
				builder.setOperation("update");
			} else {
				builder.setOperation("insert");
			}
			builder.setBody(JSON.toJSONString(template,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 删除标签
	 * 
	 * @param label
	 * 
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String deleteLabel(Label label) throws ResponseError {
		try {
			// 删除标签
			RequestBuilder builder = createRequest("0021");
			builder.setMethod("uploadXMLData");
			builder.setOperation("delete");
			// Deletes by id only and sends no body, so no other field of the label reaches the
			// server; label must be non-null.
			builder.setId(label.getId());
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 删除人员
	 * 
	 */
	public static String deleteMember(ContactInfo member)
			throws ResponseError {
		try {
			// 删除人员
			RequestBuilder builder = createRequest("0041");
			builder.setMethod("uploadXMLData");
			builder.setOperation("delete");
			// Deletes by id under "0041", the code saveMember and queryMembers also use.
			builder.setId(member.getId());
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 删除反馈
	 * 
	 */
	public static String deleteFeedback(Feedback feedback)
			throws ResponseError {
		try {
			feedback.setSystemVersion(AppContext.systemVersion);
			feedback.setDeviceName(AppContext.deviceName);
			// 删除反馈
			RequestBuilder builder = createRequest("1009");
			builder.setMethod("uploadXMLData");
			builder.setOperation("delete");
			// Only the id goes on the request; feedback must be non-null because it is stamped
			// first.
			builder.setId(feedback.getId());
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 删除学院通知
	 * 
	 * @param notice
	 * 
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String deleteNotice(Notice notice)
			throws ResponseError {
		try {
			// 删除通知
			RequestBuilder builder = createRequest("1011");
			builder.setMethod("uploadXMLData");
			builder.setOperation("delete");
			// Deletes by id under "1011", shared with saveNotice and queryNotices.
			builder.setId(notice.getId());
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 删除推荐模板
	 * 
	 * @param template
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String deleteTemplate(Template template)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("1025");
			builder.setMethod("uploadXMLData");
			builder.setOperation("delete");
			// Unlike the other deletes, the whole template is sent as a JSON body rather than
			// through setId.
			builder.setBody(JSON.toJSONString(template,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 删除标签
	 * 
	 * @param tag
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String deleteTag(Tag tag) throws ResponseError {
		try {
			// 删除标签
			RequestBuilder builder = createRequest("0012");
			builder.setMethod("uploadXMLData");
			builder.setOperation("delete");
			// Deletes by id under "0012".
			builder.setId(tag.getId());
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 修改通讯录人员信息
	 * 
	 * @param contactInfo
	 * @return 操作结果字符串
	 * @throws ResponseError
	 */
	public static String updateMember(ContactInfo contactInfo)
			throws ResponseError {
		try {
			// Uses command "0044" rather than the "0041" of saveMember, always sends an update and
			// does no phone clean-up.
			RequestBuilder builder = createRequest("0044");
			builder.setMethod("uploadXMLData");
			builder.setOperation("update");
			builder.setBody(JSON.toJSONString(contactInfo,
					idFilter));
			return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 查询获取学员姓名（列表）
	 *
	 * @return 字符串列表
	 * @throws ResponseError
	 */
	public static List<String> queryStudentNames(String id)
			throws ResponseError {
		try {
			// Identifies the record with setId and reads the reply as a list of strings.
			RequestBuilder builder = createRequest("0042");
			builder.setId(id);
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseStrings(retval);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}

	}

	/**
	 * 获取消息标签
	 *
	 * @return 标签列表
	 * @throws ResponseError
	 */
	public static ListResult<Label> queryLabels(
			Label label) throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0021");

            // There is no null guard, so the body is set even for a null label.
            builder.setBody(JSON.toJSONString(label,
                    idFilter));
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseResult(retval, Label.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 获取第一条教练信息
	 * 
	 * @return 教练，未找到时为null
	 * @throws ResponseError
	 */
	public static Coach findCoach()
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0020");
			builder.setStartRow(1);
			// A page size of 1 asks the server for one row; the first parsed coach is returned, or
			// null when the list is empty.
			builder.setPageSize(1);
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			List<Coach> coaches = ResponseParser.parseList(retval,
					Coach.class);
			Coach coach = null;
			if (!coaches.isEmpty()) {
				coach = coaches.get(0);
			}
			return coach;
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询课程
	 *
	 * @param customerReport
	 *            : 查询条件
	 * @param startRow
	 * @param pageSize
	 * @throws ResponseError
	 */
	public static ListResult<CustomerReport> queryCourses
	(CustomerReport customerReport, int startRow, int pageSize)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0045");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);

			// A null report sends only the paging under command "0045".
			if (customerReport != null) {
                builder.setBody(JSON.toJSONString(customerReport, idFilter));
            }
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseResult(retval,
					CustomerReport.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 获取通讯录人员
	 * 
	 * @param contactInfo
	 *            : 包含需要的人员信息
	 * @param startRow
	 * @param pageSize
	 * @return 人员信息
	 * @throws ResponseError
	 */
	public static ListResult<ContactInfo> queryMembers(
			ContactInfo contactInfo, int startRow, int pageSize)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0041");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			// A null contact sends only the paging.
			if (contactInfo != null) {
                builder.setBody( JSON.toJSONString(contactInfo, idFilter));
            }
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseResult(retval, ContactInfo.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 取通讯录人员状态
	 * 
	 * @param contactInfo
	 *            : 包含需要的人员信息
	 * @return 人员状态
	 * @throws ResponseError
	 */
	public static String queryMemberStatus(ContactInfo contactInfo)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0046");
			if (contactInfo != null) {
                builder.setBody(JSON.toJSONString(
                        contactInfo, idFilter));
            }
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			// Same as fetchStudentStatus: an empty reply list ends as a network error.
			return ResponseParser.parseStrings(retval).get(0);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 *
	 * @param feedback : 包含反馈需要的字段信息
	 * @param startRow : 从调用开始(从1开始)
	 * @param pageSize : 需要返回的反馈数量
	 * @return 反馈
	 * @throws ResponseError
	 */
	public static ListResult<Feedback> queryFeedbacks(
			Feedback feedback, int startRow, int pageSize)
			throws ResponseError {
		try {
			// feedback must be non-null, since it is stamped here. The stamped version and device
			// name are then part of the filter body.
			feedback.setSystemVersion(AppContext.systemVersion);
			feedback.setDeviceName(AppContext.deviceName);
			RequestBuilder builder = createRequest("1009");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
            builder.setBody(JSON.toJSONString(feedback, idFilter));
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseResult(retval, Feedback.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}

	}

	/**
	 * 查询组织机构List
	 *
	 * @return 组织机构列表
	 * @throws ResponseError
	 */
	public static List<AgentFeeMode> queryGroups(AgentFeeMode agentFeeMode)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0002");
			builder.setStartRow(1);
			// Fixed to the first 1000 rows, and parseList returns a plain list without a total, so
			// rows past that limit are never fetched.
			builder.setPageSize(1000);

            // Serialized with JSONUtil.toJson instead of fastjson with idFilter.
            builder.setBody(JSONUtil.toJson(agentFeeMode));
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
			return ResponseParser.parseList(retval, AgentFeeMode.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询员工
	 *
	 * @param employee
	 *            : 查询条件
	 * @param startRow
	 *            : 从调用开始(从1开始)
	 * @param pageSize
	 *            : 需要返回的记录数量
	 * @return 员工列表
	 * @throws ResponseError
	 */
	public static ListResult<Employee> queryEmployees(
			Employee employee, int startRow, int pageSize)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0024");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
            // The employee is serialized without idFilter and without a null check.
            builder.setBody(JSON.toJSONString(employee));
			String retval = builder.execute(AppContext.getServiceUrl(),
					AppContext.authInfo);

			return ResponseParser.parseResult(retval, Employee.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	public static ListResult<UserInfo> queryUsers(UserInfo	userInfo, int
			startRow, int pageSize)
			throws ResponseError {
		try {
			RequestBuilder builder = createRequest("1002");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
            // Command "1002" pages through users; the filter is serialized with plain fastjson.
            builder.setBody(JSON.toJSONString(userInfo));
			String retval = builder.execute(AppContext.getServiceUrl(),
					AppContext.authInfo);
			return ResponseParser.parseResult(retval, UserInfo.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询教练信息
	 *
	 * @param coach
	 *            查询条件
	 * @param startRow
	 *            从1开始的当前页
	 * @param pageSize
	 *            页中应该包含的记录数
	 * @throws ResponseError
	 */
	public static ListResult<Coach> queryCoaches(Coach coach,
			int startRow, int pageSize) throws ResponseError {
		try {
			RequestBuilder builder = createRequest("0020");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			// A null coach sends only the paging.
			if (coach != null) {
                builder.setBody(JSON.toJSONString(coach, idFilter));
            }
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseResult(retval, Coach.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}
	}

	/**
	 * 分页查询学院通知
	 * 
	 * @param notice
	 * @param startRow
	 *            : 从调用开始(从1开始)
	 * @param pageSize
	 *            : 需要返回的记录数量
	 * @return 通知列表
	 * @throws ResponseError
	 */
	public static ListResult<Notice> queryNotices(Notice
			notice, int startRow, int pageSize) throws ResponseError {
		try {
			RequestBuilder builder = createRequest("1011");
			builder.setStartRow(startRow);
			builder.setPageSize(pageSize);
			// A null notice sends only the paging. dispatch reaches this method from both case
			// 4113 and case 4114.
			if (notice != null) {
				builder.setBody(
						JSON.toJSONString(notice, idFilter));
			}
			String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);

			return ResponseParser.parseResult(retval, Notice.class);
		} catch (Exception e) {
			if (e instanceof ResponseError)
				throw (ResponseError) e;
			throw ResponseError.network(e);
		}

	}

	/**
	 * 根据不同的参数类型，执行不同的处理并返回结果
	 *
	 * @param cmd
	 *            : 参数类型
	 * @param param
	 *            : 参数内容
	 * @param extra
	 *            : 额外的配置选项
	 * @return 操作结果
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> ListResult dispatch(int cmd, T param, Map<String, String> extra)
			throws ResponseError {

		// startRow and pageSize come from extra, with 0 and 10 passed as the fallback arguments.
		// Case 17 compares startRow to 1, so only an explicit first-page request triggers its
		// extra count query.
		int startRow = ParamUtil.parseInt(extra.get("startRow"), 0);
		int pageSize = ParamUtil.parseInt(extra.get("pageSize"), 10);
		// Each case either adds items to this empty result or replaces it with a wrapper's
		// ListResult. A cmd with no matching case returns it empty.
		ListResult result = new ListResult<Object>();
		String retval = null;

		switch (cmd) {
			// 登录
		case 65553: {

			// Adds device and app details to the caller's extra map, which is then posted as the
			// login form, so the caller's map is changed.
			extra.put("deviceType", DeviceType.android.getName());
			extra.put("appType", AppType.AGENT.getName());
			extra.put("appVersion", AppContext.appVersion);
			extra.put("deviceName", AppContext.deviceName);
			extra.put("systemVersion", AppContext.systemVersion);
			String deviceId = extra.get("deviceId");
			if (deviceId != null) {
				// The device id is decorated with the suffix in parentheses; for example "abc"
				// with suffix "x" becomes "abc(x)". A missing deviceId is not added.
				extra.put("deviceId", deviceId + "(" + AppContext.deviceIdSuffix + ")");
			}

			// A school id must already be set in AppContext; this check runs before any network
			// call.
			if (StringUtil.isEmpty(AppContext.schoolId)) {
				throw ResponseError.alert("请选择驾校");
			}

			// 登录
			String authInfo = HttpClientUtil.post(AppContext.getLoginUrl(),
					extra, "UTF-8");
			// An empty login reply counts as failure and raises the default alert.
			boolean isLoginFail = StringUtil.isEmpty(authInfo);
			String errorMsg = "登录失败，请检查用户名和密码是否正确";
			if (isLoginFail) {
				throw ResponseError.alert("登录失败，请检查用户名和密码是否正确");
			} else {
				LoginResponse res = JSONUtil.parseObject(authInfo, LoginResponse.class);
                // Success needs errorCode to be exactly "0". Otherwise the server's errorMsg is
                // shown when present, or the default text when it is not.
                if (StringUtil.isEmpty(res.getErrorCode())
                        || !"0".equals(res.getErrorCode())) {
					// 登录异常
					throw ResponseError
							.alert(StringUtil.isNotEmpty(res.getErrorMsg()) ? res
									.getErrorMsg() : errorMsg);
				}
				// On success, the errorMsg field carries the user as JSON; a null parse result is
				// treated as a failed login.
				UserInfo userInfo = JSONUtil.parseObject(res.getErrorMsg(),
						UserInfo.class);
				if (userInfo == null) {
					// 登录异常
					throw ResponseError.alert("登录失败，请检查用户名和密码后再试一次");
				}
				// The whole raw reply becomes the key for later execute calls. These fields are
				// assigned before the user-type checks below, so they stay set even when one of
				// those checks throws.
				AppContext.authInfo = authInfo;
				AppContext.username = extra.get("username");
				AppContext.password = extra.get("password");

				// 校方登录允许用户类型10、1、4，否则只允许类型10
				String isSchool = extra.get("USER_ISSCHOOL");
				// With USER_ISSCHOOL "true", user types 10, 1 and 4 are accepted. Type 2 and type
				// 3 each raise their own alert, and any other type is refused.
				if ("true".equals(isSchool)) {
					if (10 != userInfo.getUserType()
							&& 1 != userInfo.getUserType()
							&& 4 != userInfo.getUserType()) {
						if (2 == userInfo.getUserType()) {
							throw ResponseError.alert("学员");
						} else if (3 == userInfo.getUserType()) {
							throw ResponseError.alert("教练");
						} else {
							throw ResponseError.alert("非授权用户，不允许登录");
						}
					}
				} else {
					// Without the school flag, only type 10 is accepted. For example, type 4
					// passes a school login but here raises the alert for administrators or staff.
					if (10 != userInfo.getUserType()) {
						if (2 == userInfo.getUserType()) {
							throw ResponseError.alert("学员");
						} else if (3 == userInfo.getUserType()) {
							throw ResponseError.alert("教练");
						} else {
							if (1 == userInfo.getUserType()
									|| 4 == userInfo.getUserType()) {
								throw ResponseError.alert("管理员或者普通员工");
							} else {
								throw ResponseError
										.alert("非授权用户，不允许登录");
							}
						}
					}
				}

				// The accepted UserInfo becomes the only item of the result.
				result.getItems().add(userInfo);
			}
		}
			break;
		// 初始化服务
		case 4096: {
			// Re-initializes the service from the stored AppContext parameters and returns an
			// empty result.
			ApiService.initService(AppContext.serviceParam, AppContext.serviceOption);
		}
			break;
		// 反馈（新增、修改、删除或查询）
        case 4105: {
            String operation = extra.get("action");
            if ("insert".equals(operation) || "update".equals(operation)) {
                retval = saveFeedback((Feedback) param, operation);
                // A reply shorter than 2 characters throws an alert. A reply of 2 or more
                // characters is added as an item whether or not it starts with "OK", so "OK" and
                // "E1" both come back while "X" throws.
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("提交反馈失败，请重试！");
                    } else {
                        result.getItems().add(retval);
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else if ("delete".equals(operation)) {
                retval = deleteFeedback((Feedback) param);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("删除反馈失败，请重试！");
                    } else {
                        result.getItems().add(retval);
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else {
                // Any other action, including a missing one, queries feedback with the dispatch
                // paging.
                result = queryFeedbacks((Feedback) param, startRow, pageSize);
            }
        }
            break;
        // 通知（新增、修改、删除或查询）
        case 4113: {
            String operation = extra.get("action");
            // Insert and update both go to saveNotice, which maps everything except "insert" to
            // update.
            if ("insert".equals(operation) || "update".equals(operation)) {
                retval = saveNotice((Notice) param, operation);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("保存失败，请重试！");
                    } else {
                        result.getItems().add(retval);
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else if ("delete".equals(operation)) {
                // The reply check follows case 4105: short replies throw, and longer ones are
                // added as items.
                retval = deleteNotice((Notice) param);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("删除反馈失败，请重试！");
                    } else {
                        result.getItems().add(retval);
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else {
                result = queryNotices((Notice) param, startRow, pageSize);
            }
        }
            break;
        // 查询学院通知
        case 4114: {
            result = queryNotices((Notice) param, startRow, pageSize);
        }
            break;
        // 查询教练信息
        case 32: {
            // A missing coach leaves the result empty rather than adding null.
            Coach coach = findCoach();
            if (coach != null) {
                result.getItems().add(coach);
            }
        }
            break;
        // 查询通讯录人员状态
        case 70: {
            // The status string is the single item; an empty reply has already failed inside
            // queryMemberStatus.
            retval = queryMemberStatus((ContactInfo) param);
            result.getItems().add(retval);
        }
            break;
        // 保存通讯录
        case 65: {
            retval = saveMember((ContactInfo) param);
            // Here a non-OK reply throws, with the text after its first two characters appended.
            // For example, "ERdup" yields the alert "保存失败！dup".
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("保存失败，请检查数据填写是否正确！");
                } else {
                    throw ResponseError.alert("保存失败！" + retval.substring(2));
                }
            } else {
                result.getItems().add(retval);
            }
        }
            break;
        // 修改通讯录人员信息
        case 68: {
				retval = updateMember((ContactInfo) param);
				// Uses the same check and messages as case 65, applied to the reply from
				// updateMember.
				if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
					if (retval.length() < 2) {
						throw ResponseError.alert("保存失败，请检查数据填写是否正确！");
					} else {
						throw ResponseError.alert("保存失败！" + retval.substring(2));
					}
				} else {
					result.getItems().add(retval);
				}
            }
            break;
        // 删除人员
        case 1041: {
            retval = deleteMember((ContactInfo) param);
            // On failure, the alert shows only the reply text after its first two characters, with
            // no prefix of its own.
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("删除失败");
                } else {
                    throw ResponseError.alert(retval.substring(2));
                }
            } else {
                result.getItems().add(retval);
            }
        }
            break;
        // 获取通讯录人员
        case 67: {
            // Returns the wrapper's result directly, so its total and paging replace the empty
            // default.
            result = queryMembers((ContactInfo) param, startRow, pageSize);
        }
            break;
        // 新增消息
        case 4129: {
            retval = sendMessage((Message) param);
            // This check pattern, which throws on every non-OK reply, is repeated for templates,
            // replies and friend requests below, each with its own message.
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("添加消息失败，请重试！");
                } else {
                    throw ResponseError.alert("添加消息失败！" + retval.substring(2)
                            + "请重试！");
                }
            } else {
                result.getItems().add(retval);
            }

        }
            break;
        // 保存模板
        case 66129: {
            retval = saveTemplate((Template) param);
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("修改模板失败，请重试！");
                } else {
                    throw ResponseError.alert("修改模板失败！" + retval.substring(2)
                            + "请重试！");
                }
            } else {
                result.getItems().add(retval);
            }
        }
            break;
        // 删除模板
        case 66130: {
            retval = deleteTemplate((Template) param);
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("删除模板失败，请重试！");
                } else {
                    throw ResponseError.alert("删除模板失败！" + retval.substring(2)
                            + "请重试！");
                }
            } else {
                result.getItems().add(retval);
            }
        }
            break;
        // 回复
        case 4131: {
            // The whole extra map goes to replyMessage, so baseUrl, USER_ID or KEY in extra
            // redirect this call.
            retval = replyMessage((ReplyMessage) param, extra);
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("回复失败，请重试！");
                } else {
                    throw ResponseError.alert("回复失败！" + retval.substring(2)
                            + "请重试！");
                }
            } else {
                result.getItems().add(retval);
            }
        }
            break;
        // 添加好友
        case 4132: {
            retval = addFriend((FriendRequest) param);
            if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                if (retval.length() < 2) {
                    throw ResponseError.alert("添加好友失败，请重试！");
                } else {
                    throw ResponseError.alert("添加好友失败！" + retval.substring(2)
                            + "请重试！");
                }
            } else {
                result.getItems().add(retval);
            }
        }
            break;
        // 更新或获取消息
        case 4130: {
				String messageId = extra.get("messageId");
				// A non-blank messageId sends an update and leaves the result empty. Otherwise the
				// message list is fetched.
				if(StringUtil.isNotBlank(messageId)){
					updateMessage(extra);
				}else{
					result = queryMessages();
				}
          
        }
            break;
        // 查询招生人员
        case 4128: {
            // Only the action "query" runs the lookup; any other action returns an empty result.
            if ("query".equals(extra.get("action"))) {
                result = queryRecords((FriendInfo) param, startRow, pageSize);
            }
        }
            break;
        // 获取报名信息列表
        case 17: {
            // 请求学员数据
            result = queryStudents((DriverStudent) param,
                    startRow, pageSize);
            // On the first page, a second count-only query is run with the kind set to ZY and a
            // page size of 1. For example, a total of 50 with 20 ZY records gives pageTotal 20 and
            // remaining 30. param must be non-null here.
            if (startRow == 1) {
                DriverStudent student = (DriverStudent) param;
                // This changes the caller's student, so its kind stays ZY after dispatch returns;
                // the main query above ran before this change.
                student.setKind(TrainKind.ZY);
                int pageTotal = (queryStudents(student, startRow, 1)).getTotal();
                int remaining = result.getTotal() - pageTotal;
                result.setPageTotal(pageTotal);
                result.setRemaining(remaining);
            }
        }
            break;
        // 标签（新增、删除或查询）
        case 18: {
            // "insert" adds and "delete" removes; any other action lists tags. Add and delete both
            // throw on a non-OK reply.
            String operation = extra.get("action");
            if ("insert".equals(operation)) {
                // 添加标签
                retval = addTag((Tag) param);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("添加标签失败，请重试！");
                    } else {
                        throw ResponseError
                                .alert("添加标签失败！" + retval.substring(2) + "请重试！");
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else if ("delete".equals(operation)) {
                // 删除标签
                retval = deleteTag((Tag) param);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("删除标签失败，请重试！");
                    } else {
                        throw ResponseError
                                .alert("删除标签失败！" + retval.substring(2) + "请重试！");
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else {
                result = queryTags((Tag) param);
            }
        }
            break;
        // 消息标签（新增、删除或查询）
        case 33: {
            // Mirrors case 18 for message labels under command "0021".
            String operation = extra.get("action");
            if ("insert".equals(operation)) {
                // 添加标签
                retval = addLabel((Label) param);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("添加标签失败，请重试！");
                    } else {
                        throw ResponseError
                                .alert("添加标签失败！" + retval.substring(2) + "请重试！");
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else if ("delete".equals(operation)) {
                // 删除标签
                retval = deleteLabel((Label) param);
                if (retval.length() < 2 || !"OK".equals(retval.substring(0, 2))) {
                    if (retval.length() < 2) {
                        throw ResponseError.alert("删除标签失败，请重试！");
                    } else {
                        throw ResponseError
                                .alert("删除标签失败！" + retval.substring(2) + "请重试！");
                    }
                } else {
                    result.getItems().add(retval);
                }
            } else {
                result = queryLabels((Label) param);
            }
        }
            break;
        // 重置数据
        case 4097: {
            // The unparsed reset reply is passed on as the single item, with no "OK" check.
            retval = resetData((ResetRequest) param);
            result.getItems().add(retval);
        }
            break;
        // 更新或查询员工信息
        case 36: {
				String operation = extra.get("action");
				// "update" returns the raw reply as the only item, with no "OK" check; any other
				// action pages through employees.
				if ("update".equals(operation)) {
					retval = updateEmployee((Employee) param);
					result.getItems().add(retval);
				}else{
					result = queryEmployees((Employee) param, startRow, pageSize);
				}
        }
			break;
        // 查询推荐模板
        case 4133: {
				result = queryTemplates((Template) param);
        }
			break;
        // 分页查询用户列表
        case 4098: {
            result = queryUsers((UserInfo) param, startRow,pageSize);
        }
			break;
        // 查询获取学员
        case 7: {
				String studentId = extra.get("studentId");
				// The id is read from extra, not from param, and it must be non-empty before any
				// request is made.
				if (StringUtil.isEmpty(studentId)) {
					throw ResponseError.alert("请指定学员ID");
				}

				// An unknown id leaves the result empty.
				DriverStudent driverStudent = findStudent(studentId);
				if (driverStudent!= null) {
					result.getItems().add(driverStudent);
            }
        }
			break;
        // 分页查询课程
        case 1075: {
            result = queryCourses((CustomerReport) param, startRow,pageSize);
        }
			break;
			// 查询学员状态
        case 273: {
            // Returns the status string as the single item; param may be null, in which case no
            // body is sent.
            retval = fetchStudentStatus((DriverStudent) param);
            result.getItems().add(retval);
        }
        	break;
		}
		// Write cases return reply strings as items, while query cases return typed records, so
		// callers must know which kind each cmd yields.
		return result;
	}
}

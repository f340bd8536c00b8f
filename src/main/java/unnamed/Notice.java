/*
 * Serializable bean for one left message and its reply. Its string fields hold ids, names, text,
 * type, source address and dates, and two Integer fields hold open and status values.
 */
package unnamed;

import java.io.Serializable;

/**
 * 留言
 */
public class Notice implements Serializable {

	/**
	 * All fields start null after the no-argument constructor, and the setters store values
	 * without validating them.
	 */
	private String id;

	private String userId;

	private String name;

	private String subject;

	private String content;

	private String type;

	private String ip;

	/**
	 * Both dates are kept as plain strings; no format is parsed or checked here.
	 */
	private String leaveDate;

	private String replyDate;

	private String replyContent;

	/**
	 * open and status are boxed Integer, so unset values stay null, and unboxing a null into int
	 * throws NullPointerException.
	 */
	private Integer open;

	private Integer status;

	public Notice() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLeaveDate() {
		return leaveDate;
	}

	public void setLeaveDate(String leaveDate) {
		this.leaveDate = leaveDate;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public Integer getOpen() {
		return open;
	}

	public void setOpen(Integer open) {
		this.open = open;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}

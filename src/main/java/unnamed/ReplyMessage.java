/*
 * Serializable bean for one reply to a message. It holds the id of the message answered, an action
 * type, the reply text, the receiver's id and name, and a MessageContentType.
 */
package unnamed;

import com.dravofen.message.domain.MessageContentType;
import java.io.Serializable;

/**
 * 消息回复
 */
public class ReplyMessage implements Serializable {

	private String messageId;

	private String actionType;

	private String content;

	private String receiverId;

	private String receiverName;

	/**
	 * Java serialization of this object also requires the MessageContentType value it holds to be
	 * serializable.
	 */
	private MessageContentType contentType;

	/**
	 * All fields start null, and the setters do no validation.
	 */
	public ReplyMessage() {

	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public MessageContentType getContentType() {
		return contentType;
	}

	public void setContentType(MessageContentType contentType) {
		this.contentType = contentType;
	}

}

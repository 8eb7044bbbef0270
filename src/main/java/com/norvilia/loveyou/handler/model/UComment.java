/*
 * Holds one comment as decoded into a GsonBean. Through nodeId it points to the node it sits on,
 * and through preCommentId to the comment it answers; toComment copies it into the dblib Comment
 * type.
 */
package com.norvilia.loveyou.handler.model;

import com.dalriria.dblib.android.Comment;
import com.norvilia.loveyou.model.GsonBean;

public class UComment  extends GsonBean{
	
	private String 	commentId   ;        //评论id
	private String 	content     ;        //评论内容
	private String 	nodeId      ;        //评论的节点id
	/**
	 * Boxed Long, so it stays null when never set; toComment is its only reader, since the class
	 * has no getter for it.
	 */
	private Long 	postDate    ;        //评论时间
	private String 	preCommentId;        //被评论的评论id
	private int     status     ;        //评论状态
	
	
	
	public String getCommentId() {
		return commentId;
	}
	public String getContent() {
		return content;
	}
	public String getNodeId() {
		return nodeId;
	}
	public String getPreCommentId() {
		return preCommentId;
	}
	public int getStatus() {
		return status;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public void setPostDate(Long postDate) {
		this.postDate = postDate;
	}
	public void setPreCommentId(String preCommentId) {
		this.preCommentId = preCommentId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Builds a new Comment on each call and copies all six fields; preCommentId goes in through
	 * setTo_commented_id.
	 */
	public Comment toComment(){
		Comment 	result = new Comment();
		result.setComment_id(commentId);
		result.setPost_date(postDate);
		result.setContent(content);
		result.setTo_commented_id(preCommentId);
		result.setNode_id(nodeId);
		result.setStatus(status);
		return 	result;
	}
}

/*
 * Holds one comment record as strings, plus a nested Owner with its own face, uid and uname. The
 * fields have no access modifier, so code in the same package can read and write them directly,
 * bypassing the accessors. Nothing is validated, and every field, owner included, stays null until
 * it is set.
 */
package com.lantenix.lexiang.model;

public class CommentListModel
{
	String addtime;
	String commentid;
	String content;
	String deltime;
	String doc_id;
	String lovenum;
	String nolovenum;
	String oprname;
	/**
	 * Null until setOwner is called. getOwner returns it as is, so callers must check for null
	 * before reading its fields.
	 */
	Owner owner;
	
	/**
	 * Non-static inner class, so each Owner holds a reference to an enclosing CommentListModel and
	 * must be created through one, as in comment.new Owner().
	 */
	public class Owner
	{
		String face;
		String uid;
		String uname;
		public String getFace()
		{
			return face;
		}
		public String getUid()
		{
			return uid;
		}
		public String getUname()
		{
			return uname;
		}
		public void setFace(String face)
		{
			this.face = face;
		}
		public void setUid(String uid)
		{
			this.uid = uid;
		}
		public void setUname(String uname)
		{
			this.uname = uname;
		}

	}
	
	/**
	 * These remaining fields belong to the outer class even though they follow the nested Owner
	 * declaration.
	 */
	String parentid;
	String to_uid;
	String touname;
	String uid;
	public String getAddtime()
	{
		return addtime;
	}
	public String getCommentid()
	{
		return commentid;
	}
	public String getContent()
	{
		return content;
	}
	public String getDeltime()
	{
		return deltime;
	}
	public String getDoc_id()
	{
		return doc_id;
	}
	public String getLovenum()
	{
		return lovenum;
	}
	public String getNolovenum()
	{
		return nolovenum;
	}
	public String getOprname()
	{
		return oprname;
	}
	public Owner getOwner()
	{
		return owner;
	}
	public String getParentid()
	{
		return parentid;
	}
	public String getTo_uid()
	{
		return to_uid;
	}
	public String getTouname()
	{
		return touname;
	}
	public String getUid()
	{
		return uid;
	}
	public void setAddtime(String addtime)
	{
		this.addtime = addtime;
	}
	public void setCommentid(String commentid)
	{
		this.commentid = commentid;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	public void setDeltime(String deltime)
	{
		this.deltime = deltime;
	}
	public void setDoc_id(String doc_id)
	{
		this.doc_id = doc_id;
	}
	public void setLovenum(String lovenum)
	{
		this.lovenum = lovenum;
	}
	public void setNolovenum(String nolovenum)
	{
		this.nolovenum = nolovenum;
	}
	public void setOprname(String oprname)
	{
		this.oprname = oprname;
	}
	public void setOwner(Owner owner)
	{
		this.owner = owner;
	}
	public void setParentid(String parentid)
	{
		this.parentid = parentid;
	}
	public void setTo_uid(String to_uid)
	{
		this.to_uid = to_uid;
	}
	public void setTouname(String touname)
	{
		this.touname = touname;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	
}

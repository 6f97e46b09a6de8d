/*
 * One province entry in the indexed province list. Its display text joins the name and its count,
 * the name is its index key, and fullName holds the pinyin given to the constructor.
 */
package com.lantenix.lexiang.commonlib.model;

import com.lantenix.lexiang.commonlib.widget.ContactItemInterface;

public class ProvinceItem implements ContactItemInterface {

	private String provName;
	
	private String documentNum;
	
	private String provinceId;
	
	private String fullName;

	
	public ProvinceItem(String provName, String documentNum, String provinceId, String pinYin) {
        super();
        this.provName = provName;
        this.documentNum = documentNum;
        this.provinceId = provinceId;
        // The fourth argument becomes fullName, which the province dialog's search upper-cases and
        // matches.
        this.setFullName(pinYin);
    }

	@Override
	public String getDisplayInfo() {

		// For example, provName "X" and documentNum "12" give "X (共12条)".
		return provName + " (共" + documentNum + "条)" ;
	}

	public String getDocumentNum() {
		return documentNum;
	}


	public String getFullName() {
		return fullName;
	}

	@Override
	public String getItemForIndex() {

		return provName ;
	}

	public String getProvName() {
		return provName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	

	public void setDocumentNum(String documentNum) {
		this.documentNum = documentNum;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setProvName(String provName) {
		this.provName = provName;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	
}

/*
 * Maps a model type string to the form template class that handles it and passes the string into
 * that template's constructor. Matching runs through a chain of exact comparisons plus a few
 * prefix checks. Any type that matches none of them falls back to a dynamic form template.
 */
package kd.bos.designer.dao;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FormTemplateFactory {

	/**
	 * 创建表单模板
	 * 
	 * @param modelType
	 *            按模板类型来创建
	 */
	public static IFormTemplate createTemplate(String modelType) {
		// Delegates straight to doCreateTemplate, and both methods are public, so callers get the
		// same result from either one.
		return doCreateTemplate(modelType);
	}

	public static IFormTemplate doCreateTemplate(String modelType) {
		// A null modelType throws NullPointerException here, since equals is called on it.
		if (modelType.equals("DynamicFormModel")) {
			return new DynamicFormTemplate(modelType);
		} else if (modelType.equals("CardModel")) {
			return new CardTemplate(modelType);
		} else if (modelType.equals("BillFormModel")) {
			return new BillFormTemplate(modelType);
		} else if (modelType.equals("BaseFormModel")) {
			return new BaseFormTemplate(modelType);
		} else if (modelType.equals("KMModel")) {
			return new KMTemplate(modelType);
		} else if (modelType.equals("MobileBillFormModel")) {
			return new MobBillFormTemplate(modelType);
		} else if (modelType.equals("MobileFormModel")) {
			return new MobileFormTemplate(modelType);
		} else if (modelType.equals("CarEntryMenuModel")) {// 卡片应用
			return new MobileFormTemplate(modelType);
		} else if (modelType.equals("WidgetFormModel")) {
			return new WidgetFormTemplate(modelType);
		} else if (modelType.equals("MobileListModel")) {
			return new MobListFormTemplate(modelType);
		} else if (modelType.equals("QueryListModel")) {
			return new QueryListTemplate(modelType);
		} else if (modelType.equals("PrintModel")) {
			return new PrintFormTemplate(modelType);
		} else if (modelType.equals("ParameterFormModel_public")) {
			return new PublicParameterFormTemplate(modelType);
		} else if (modelType.startsWith("ParameterFormModel")) {
			return new ParameterFormTemplate(modelType);
		} else if(modelType.startsWith("UserGuideFormModel")){
			return new UserGuideFormTemplate(modelType);
		} else if(modelType.startsWith("MobUserGuideFormModel")){
			return new MobUserGuideFormTemplate(modelType);
		}  else if(modelType.equals("ReportFormModel")){
			return new ReportFormTemplate(modelType);
		} else if(modelType.equals("BalanceModel")){
			return new BalanceModelTemplate(modelType);
		} else if(modelType.equals("LogBillFormModel")){
			return new LogBillFormTemplate(modelType);
		} else if(modelType.equals("ReportQueryListModel")){
			return new ReportQueryListTemplate(modelType);
		}  else {
			//未匹配的模板类型，都使用动态表单模板
			return new DynamicFormTemplate(modelType);
		}
	}
}

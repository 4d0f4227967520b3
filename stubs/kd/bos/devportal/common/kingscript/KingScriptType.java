// Stand-in of the form platform: the kinds of script plug-ins ("1".."12") and their names.
package kd.bos.devportal.common.kingscript;

import java.util.function.Function;

import kd.bos.form.IFormView;

public class KingScriptType {
	private static final String[] NAMES = {"表单插件", "单据插件", "列表插件", "操作插件", "单元测试插件", "工具类脚本", "流程插件",
			"web单据API插件", "移动端单据插件", "单据转换插件", "单据反写插件", "打印插件"};

	/** The script kind a form of the model type takes; bill-like models ask billScriptType. */
	public static String getScriptType(IFormView view, String modelType, Function<IFormView, String> billScriptType) {
		if ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType) || "MobileBillFormModel".equals(modelType)) {
			return billScriptType.apply(view);
		}
		return "PrintModel".equals(modelType) ? "12" : "1";
	}

	/** Whether the type is a script kind and, when the filter names a kind, that kind. */
	public static boolean isKingScript(String scriptType, String scriptTypeFilter) {
		int kind = kind(scriptType);
		int filter = kind(scriptTypeFilter);
		return kind > 0 && (filter == 0 || filter == kind);
	}

	/** The name of the script kind; "" for anything else. */
	public static String getScriptNameByIndex(String index) {
		int kind = kind(index);
		return kind == 0 ? "" : NAMES[kind - 1];
	}

	private static int kind(String value) {
		for (int i = 1; i <= NAMES.length; i++) {
			if (String.valueOf(i).equals(value)) {
				return i;
			}
		}
		return 0;
	}
}

package lib.common.base.model.option;

/**
 * 可选择的项：key 用于选择和比较，value 用于显示
 */
public interface OptionItem {

    String getKey();

    String getValue();
}

package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

import javax.swing.JTable;

/**
 * セル要素の整列を行うためのインタフェース。<br>
 * このインタフェースを実装すると、<br>
 * 各データ型毎の適切な整列が可能となる。<br>
 * <br>
 * ＜注意＞このメソッドふたつが使用される場合、水平・垂直方向両方の整列が行われる。<br>
 * 負の値を返すと、その方向の整列は変更されずデフォルトのまま表示される。
 * 
 */
public interface Alignable
{
	/**
	 * セル要素の水平方向の配置を設定する。
	 * @param table すでに用意されている固定設定等を参考にして設定を行うためにTableを渡す。
	 *              必要ないなら、参照する必要はない。
     * @return SwingConstants.LEFT, SwingConstants.CENTER, SwingConstants.RIGHTが設定されるべき値。<br>
     *         他の値を返すと動作は未定義。<br>
     *         -1を返すと、特に指定しないデフォルトの整列となる
	 */
	int getHorizontalAlignment( JTable table );
	
	/**
	 * セルの垂直方向の配置を設定する。
	 * @param table すでに用意されている固定設定等を参考にして設定を行うためにTableを渡す。
	 *              必要ないなら、参照する必要はない。
     * @return SwingConstants.TOP, SwingConstants.CENTER, SwingConstants.BOTTOMが設定されるべき値。<br>
     *         他の値を返すと動作は未定義。<br>
     *         -1を返すと、特に指定しないデフォルトの整列となる
	 */
	int getVerticalAlignment( JTable table );
}

package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

/**
 * MultiTypeTableModelで使用する各種データ型が実装するインタフェース。ユーザー定義可能なデータ型は、このインタフェースを必ず実装する。
 * 
 */
public interface RenderType
{

  /**
   * 各データ型で定義されるレンダラを生成する static メソッドの関数名。<br>
   * <br>
   * ＜定義方法＞ 各データ型に public static TableCellRenderer newRenderObject() を定義する。<br>
   * <br>
   * ＜使用例 : DateTimeType＞<br>
   * <code>
   *     public static TableCellRenderer newRenderObject() {
   *        return new DateTimeRenderer();
   *     }
   * </code>
   */
  public static final String FUNC_NEW_RENDER_OBJECT = "newRenderObject";

  /**
   * データ型を比較する関数。キー項目・ユーザデータ型が実装。
   * 
   * @param key
   *          比較対象
   * @return 自分が大きなら正、同じなら0、小さいなら負
   */
  public abstract int compareTo( RenderType key );

  /**
   * 外部からセルに埋め込まれるデータを設定して、描画する時に詳細な情報としてレンダラに渡される。
   * 
   * @param extra
   *          何らかの付加データ
   */
  public abstract void setExternalData( Object extra );

  /**
   * 外部からセルに埋め込まれたデータを取得して、描画する時に詳細な情報として利用する可能性あり。 必要なければ、nullでも可。
   * 
   * @return 何らかの付加データ
   */
  public abstract Object getExternalData( );

}

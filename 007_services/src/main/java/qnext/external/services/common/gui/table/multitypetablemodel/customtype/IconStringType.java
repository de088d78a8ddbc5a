package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.multitypetablemodel.renderer.IconStringRenderer;

/**
 * アイコン付き文字列型クラス。MultiTypeTableModelのCell要素に使用する。<br>
 * アイコンを示すアイコンインデックスと、文字列を持つ。<br>
 * 
 */
public class IconStringType implements RenderType, Alignable
{
  /** アイコンインデックス */ 
  protected int iconIndex;
  
  /** 文字列 */
  protected String content;

  /**
   * コンストラクタ。
   */
  public IconStringType( )
  {
  }

  /**
   * コンストラクタ。
   * 
   * @param iconIndex アイコンインデックス
   * @param content 文字列
   */
  public IconStringType( int iconIndex, String content )
  {
    this.iconIndex = iconIndex;
    this.content  = content;
  }
  
  /**
   * コピーコンストラクタ。
   * 
   * @param original 他のIconStringTypeクラス
   */
  public IconStringType( IconStringType original )
  {
    this.iconIndex = original.iconIndex; 
    this.content   = original.content;
  }

  /**
   * アイコンインデックスを取得。
   * 
   * @return インデックス(0〜)
   */
  public int getIconIndex( )
  {
    return iconIndex;
  }

  /**
   * 文字列を取得。
   * 
   * @return 生成時に指定した文字列
   */
  public String getContent(  )
  {
    return content;
  }
  
  /**
   * アイコンインデックスを設定。
   * 
   * @param iconIndex インデックス(0〜)
   */
  public void setIconIndex( int iconIndex )
  {
    this.iconIndex = iconIndex;
  }

  /**
   * 文字列を設定。
   * 
   * @param content 文字列
   */
  public void setContent(  String content )
  {
    this.content = content;
  }
  
  
    // ***********************************
	// RenderTypeインタフェースの実装
	// ***********************************
    
	/**
	 * 2つのRenderTypeの大小を比較する。<br>
	 * 比較は、文字列の大小比較に依存する。大文字・小文字を区別しない。
	 * 
	 * @param other 比較対象となるデータ型
	 * @return Stringクラスでの比較に依存 (正:大, 負:小, 0:等しい)
	 */
	public int compareTo( RenderType other )
	{
		 // This is case-insensitive. It throws NullPointerException when either content is null,
		 // even though the default constructor leaves content null.
		 return content.compareToIgnoreCase(((IconStringType)other).content);
	}
	
    /**
     * RenderType
     * 実装を行わないダミーメソッド。
     * @param data 不定
     */
    public void setExternalData( Object data ) {};

    /**
     * RenderType
     * 実装を行わないダミーメソッド。
     * @return null
     */
    public Object getExternalData() { return null; };
    
    /**
     * Looked up by the name RenderType.FUNC_NEW_RENDER_OBJECT.
     */
    public static TableCellRenderer newRenderObject()
    {
         return new IconStringRenderer();
    }

    public int getHorizontalAlignment( JTable table )
    {
        return SwingConstants.LEFT;
    }
    
    public int getVerticalAlignment( JTable table )
    {
        return -1;
    }
  
    /**
     * MultiTypeTableModel側が保持するデータ文字列の代わりとなって表示するため、
     * オーバーライド
     * @return 表示用データ文字列
     */
    public String toString()
    {
      // May return null when content was never set.
      return content;
    }

}

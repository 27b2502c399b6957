/*
 * Defines and creates the app's local SQLite database. Public KEY_ and TABLE_ constants name its
 * columns and tables. onCreate builds twelve tables and one trigger, and runs a logout first.
 * SQLiteOpenHelper calls onCreate only when the file has no schema yet, on the first
 * getReadableDatabase or getWritableDatabase call. getInstance hands out one shared helper built
 * on the application context.
 */
package com.evlato.eagle.eagleapp.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlato.eagle.eagleapp.Service.Utils.LogoutPreferences;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Most tables use this as an INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so
     * an insert that omits it gets the next free id. Android's CursorAdapter expects a column with
     * this name.
     */
    public static final String KEY_ID = "_id";

    //BICODIGO
    public static final String KEY_BICODIGO_MODULO = "codigobimodulo";
    /**
     * Columns of bilhete; latitude and longitude are stored as TEXT here, unlike the DOUBLE event
     * coordinates in tbevento.
     */
    public static final String KEY_BILATITUDE = "bilatitude";
    public static final String KEY_BILONGITUDE = "bilongitude";
    public static final String KEY_BIIGNICAO = "biignicao";
    public static final String KEY_BIDIRECAO = "bidirecao";
    public static final String KEY_BIMOVIMENTO = "bimovimento";
    public static final String KEY_BIVELOCIDADE = "bivelocidade";
    public static final String KEY_BIPLACA = "biplaca";
    public static final String KEY_BI_ID_MOTORISTA = "bi_id_motorista";
    /**
     * These two belong to the veiculo table, not to bilhete.
     */
    public static final String KEY_MO_ULTIMA_LAT = "moultimalat";
    public static final String KEY_MO_ULTIMA_LONG = "moultimalong";
    //VEICULO
    public static final String KEY_VECODIGO = "vecodigo";
    public static final String KEY_VEMODULO = "vemodulo";
    public static final String KEY_VEPLACA = "veplaca";
    public static final String KEY_VEPREFIXO = "veprefixo";
    public static final String KEY_VECHASSI = "vechassi";
    public static final String KEY_VEMAXPESO = "vemaxpeso";
    public static final String KEY_VECUBAGEM = "vecubagem";
    public static final String KEY_VEAUTONOMIA = "veautonomia";
    public static final String KEY_VEMAXENTREGAS = "vemaxentregas";
    public static final String KEY_VEMAXHORAS = "vemaxhoras";
    public static final String KEY_VECUSTO = "vecusto";
    public static final String KEY_VEPROPRIETARIO = "veproprietario";
    public static final String KEY_VEMOTORISTA = "vemotorista";
    public static final String KEY_VEAJUDANTE = "veajudante";
    public static final String KEY_VEVELOCIDADEMAX = "vevelocidademax";
    public static final String KEY_VEDESCRICAO = "vedescricao";
    public static final String KEY_VESTATUS = "vestatus";
    //Motorista / Ajudante
    public static final String KEY_MTCODIGO = "mtcodigo";
    /**
     * Columns of ajudante; KEY_MTCODIGO (mtcodigo) is a different column from KEY_MT_CODIGO
     * (mt_codigo), which belongs to motorista_ajudante.
     */
    public static final String KEY_MTNOME = "mtnome";
    public static final String KEY_MTTELEFONE = "mttelefone";
    public static final String KEY_MTPERFIL = "mtperfil";
    public static final String KEY_MTCLIENTE = "mtcliente";
    // TABELA ROTAS
    public static final String KEY_RO_CODIGO = "rocodigo";
    /**
     * Columns of rotas; that table has no primary key, so several rows may carry the same
     * rocodigo.
     */
    public static final String KEY_RO_DATA = "rodata";
    public static final String KEY_RO_PONTO_SAIDA = "ropontosaida";
    public static final String KEY_RO_PONTO_RETORNO = "ropontoretorno";
    public static final String KEY_RO_STATUS = "rostatus";
    public static final String KEY_RO_PLACA = "roplaca";
    // TABELA ITEMROTA
    public static final String KEY_IR_CODIGO = "ircodigo";
    /**
     * Columns of itens_rotas, which also lacks a primary key; irrota, irponto and irjustificativa
     * are plain INTEGER columns with no foreign-key constraint.
     */
    public static final String KEY_IR_CLIENTE = "ircliente";
    public static final String KEY_IR_PLACA = "irplaca";
    public static final String KEY_IR_STATUS = "irstatus";

    public static final String KEY_IR_CODIGO_EXTERNO = "ircodigoexterno";
    public static final String KEY_IR_ROTA = "irrota";
    public static final String KEY_IR_PONTO = "irponto";
    public static final String KEY_IR_JUSTIFICATIVA = "irjustificativa";
    public static final String KEY_IR_ORDEM = "irordem";
    public static final String KEY_IR_NOME = "irnome";
    public static final String KEY_IR_PESO = "irpeso";
    public static final String KEY_IR_CUBAGEM = "ircubagem";
    // TABELA JUSTIFICATIVA
    public static final String KEY_JU_CODIGO = "jucodigo";
    /**
     * Columns of justificativas, where jucodigo itself is the INTEGER PRIMARY KEY, so inserting an
     * existing code fails with a constraint error under the default conflict handling.
     */
    public static final String KEY_JU_DESCRICAO = "judescricao";
    public static final String KEY_JU_CLIENTE = "jucliente";
    //PPINT REFERENCIA
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_DESCRICAO_ENDERECO = "endereco";
    public static final String KEY_RAIO = "raio";
    public static final String KEY_PO_CODIGO_EXTERNO = "po_codigo_externo";
    //MOTORISTA AJUDANTE PREFERENCES
    public static final String KEY_AUTH_TOKEN = "auth_token";
    public static final String KEY_NAME = "nome";
    public static final String KEY_PLACA_VEICULO = "placa_veiculo";
    public static final String KEY_PREFIXO_VEICULO = "prefixo_veiculo";
    public static final String KEY_MOTORISTA_AJUDANTE_CODE = "codigo_motorista_ajudante";
    public static final String KEY_MT_CODIGO = "mt_codigo";


    private static final String DATABASE_NAME = "db_eagle_app";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A file with no version
     * gets onCreate, and a lower stored version gets onUpgrade.
     */
    private static final int DATABASE_VERSION = 77;
    /**
     * The CREATE statements in onCreate write these table names as literals, so renaming a
     * constant does not rename its table.
     */
    public static final String TABLE_BILHETE = "bilhete";
    public static final String TABLE_VEICULO = "veiculo";
    public static final String TABLE_AJUDANTE = "ajudante";
    public static final String TABLE_ROTAS = "rotas";
    public static final String TABLE_ITENS_ROTAS = "itens_rotas";
    public static final String TABLE_JUSTIFICATIVAS = "justificativas";
    public static final String TABLE_PONTO_REFERENCIA = "ponto_referencia";
    public static final String TABLE_GEO_POINT = "geo_point";
    public static final String TABLE_USUARIOAPP = "usuario_app";
    public static final String TABLE_TBEVENTO = "tbevento";
    public static final String TABLE_MOTORISTA_AJUDANTE = "motorista_ajudante";


    /**
     * Columns of usuario_app: the first three are INTEGER and the rest TEXT.
     */
    public static final String KEY_USACODIGO = "usacodigo";
    public static final String KEY_USACLIENTE = "usacliente";
    public static final String KEY_USUA_USUARIO = "usuausuario";
    public static final String KEY_USAPERFIL = "usa_perfil";
    public static final String KEY_USASTATUS = "usa_status";
    public static final String KEY_USARASTREADO = "usa_rastreado";
    public static final String KEY_USAIMAGE = "usa_image";
    public static final String KEY_CLNOME = "clnome";
    public static final String KEY_USANOME = "usa_nome";


    /**
     * Several of these appear in more than one table: KEY_DATA_EVENTO and KEY_DATA_PROCESSAMENTO
     * in tbevento and bilhete, and KEY_MOTORISTA_AJUDANTE_ID in almoco_janta and tbevento.
     */
    public static final String KEY_DATE = "date";
    public static final String KEY_POSITION_ID = "position_id";
    public static final String KEY_POINT_REFERENCE_ID = "point_reference_id";
    public static final String KEY_GEOPOINT_ID = "geopoint_id";
    public static final String KEY_TIPO_PONTO = "tipo_ponto";
    public static final String KEY_DESCRICAO = "descricao";
    public static final String KEY_PARAMETRO = "parametro";
    public static final String KEY_COD_EVENTO = "codigo_evento";
    public static final String KEY_LOCALIZACAO_EVENTO_LATITUDE = "localizacao_evento_latitude";
    public static final String KEY_LOCALIZACAO_EVENTO_LONGITUDE = "localizacao_evento_longitude";
    public static final String KEY_DATA_EVENTO = "data_evento";
    public static final String KEY_DATA_PROCESSAMENTO = "data_processamento";
    public static final String KEY_MOTIVO_TRANSMISSAO = "motivo_transmissao";
    public static final String KEY_MOTORISTA_AJUDANTE_ID = "motorista_ajudante_id";
    /**
     * Stored in motorista_ajudante as a plain INTEGER, with no constraint tying it to geo_point.
     */
    public static final String KEY_LAST_GEOPOINT_ID = "ultima_posicao_id";
    public static final String KEY_POINT_CODE = "point_code";
    public static final String TABLE_ALMOCO_JANTA = "almoco_janta";
    public static final String TRIGGER_DROP_GEOREFERENCIA = "drop_georeferencia";
    private static DatabaseHelper mInstance = null;
    /**
     * Kept so that onCreate, which SQLiteOpenHelper calls later without a context, can build
     * LogoutPreferences.
     */
    private Context mCxt;

    /**
     * The first call builds the helper from the application context, so the static field holds no
     * Activity. Later calls return that same instance and ignore their argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Only records the name, the version and the context; the file is not opened or created until
     * a database is requested. A null factory selects the default cursors.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mCxt = context;
    }

    /**
     * Runs inside a transaction that SQLiteOpenHelper opens. The first five CREATE statements and
     * the trigger are unguarded, so an SQLException there leaves the method and nothing is
     * committed. The next open then starts again from scratch. The other seven tables each catch
     * their own failure, print it and carry on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs before any table exists, so a logout happens every time the schema is built from
        // scratch.
        new LogoutPreferences(mCxt).logout();

        // mt_codigo and the last position id are INTEGER; the name, the vehicle prefix and plate,
        // the code and the auth token are TEXT.
        db.execSQL("CREATE TABLE motorista_ajudante("+  KEY_ID +
                " INTEGER PRIMARY KEY,"+
                KEY_MT_CODIGO+ " INTEGER, " +
                KEY_NAME + " TEXT," +
                KEY_PREFIXO_VEICULO + " TEXT," +
                KEY_MOTORISTA_AJUDANTE_CODE + " TEXT," +
                KEY_PLACA_VEICULO + " TEXT," +
                KEY_LAST_GEOPOINT_ID + " INTEGER," +
                KEY_AUTH_TOKEN + " TEXT);");

        // The coordinates are TEXT, so they compare and sort as strings, not numbers: '10.5' sorts
        // before '9.1'.
        db.execSQL("CREATE TABLE geo_point("+  KEY_ID +
                " INTEGER PRIMARY KEY, "+
                KEY_POINT_CODE + " TEXT, "+
                KEY_LATITUDE + " TEXT, " +
                KEY_LONGITUDE + " TEXT," +
                KEY_DESCRICAO_ENDERECO + " TEXT," +
                KEY_RAIO + " INTEGER, " +
                KEY_PO_CODIGO_EXTERNO + " TEXT" +
                "); ");


        // When an insert omits date, SQLite fills it with the current UTC time as 'YYYY-MM-DD
        // HH:MM:SS'.
        db.execSQL("CREATE TABLE almoco_janta("+  KEY_ID +
                " INTEGER PRIMARY KEY, "+
                KEY_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, "+
                KEY_MOTORISTA_AJUDANTE_ID + " INTEGER, "+
                KEY_POSITION_ID + " INTEGER, "+
                KEY_POINT_REFERENCE_ID + " INTEGER" +
                "); ");

        // geopoint_id points at a geo_point row by that row's _id; the trigger at the end of
        // onCreate relies on this column.
        db.execSQL("CREATE TABLE ponto_referencia ("+  KEY_ID +
                " INTEGER PRIMARY KEY, "+
                KEY_GEOPOINT_ID + " INTEGER , " +
                KEY_RAIO + " INTEGER, " +
                KEY_TIPO_PONTO + " TEXT, " +
                KEY_DESCRICAO + " TEXT" +
                "); ");

        // DOUBLE gets REAL affinity in SQLite, and the coordinates default to 0 when omitted; the
        // DATETIME columns have no default.
        db.execSQL("CREATE TABLE tbevento ("+  KEY_ID +
                " INTEGER PRIMARY KEY, "+
                KEY_COD_EVENTO + " INTEGER , " +
                KEY_PARAMETRO + " TEXT , " +
                KEY_MOTORISTA_AJUDANTE_ID + " INTEGER , " +
                KEY_LOCALIZACAO_EVENTO_LATITUDE + " DOUBLE DEFAULT 0, " +
                KEY_LOCALIZACAO_EVENTO_LONGITUDE + " DOUBLE DEFAULT 0, " +
                KEY_DATA_EVENTO + " DATETIME, " +
                KEY_DATA_PROCESSAMENTO + " DATETIME" +
                "); ");

        try {
            db.execSQL("CREATE TABLE usuario_app ("+  KEY_ID +
                    " INTEGER PRIMARY KEY, "+
                    KEY_USACODIGO + " INTEGER , "+
                    KEY_USACLIENTE + " INTEGER , "+
                    KEY_USUA_USUARIO + " INTEGER , "+
                    KEY_USAPERFIL + " TEXT, "+
                    KEY_USASTATUS + " TEXT, "+
                    KEY_USARASTREADO + " TEXT, "+
                    KEY_USAIMAGE + " TEXT, "+
                    KEY_CLNOME + " TEXT, "+
                    KEY_USANOME + " TEXT"+
                    "); ");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            // motivo_transmissao defaults to 0 when an insert leaves it out; the other columns
            // default to NULL.
            db.execSQL("CREATE TABLE bilhete ("+  KEY_ID +
                    " INTEGER PRIMARY KEY, "+
                    KEY_BICODIGO_MODULO + " INTEGER , " +
                    KEY_BILATITUDE + " TEXT , " +
                    KEY_BILONGITUDE + " TEXT , " +
                    KEY_BIIGNICAO + " INTEGER, " +
                    KEY_BIDIRECAO + " INTEGER, " +
                    KEY_BIMOVIMENTO + " INTEGER, " +
                    KEY_BIVELOCIDADE + " INTEGER, " +
                    KEY_BIPLACA + " TEXT, " +
                    KEY_BI_ID_MOTORISTA + " INTEGER, " +
                    KEY_DATA_EVENTO + " DATETIME, " +
                    KEY_DATA_PROCESSAMENTO + " DATETIME, " +
                    KEY_MOTIVO_TRANSMISSAO + " INTEGER DEFAULT 0" +
                    ");");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            // The weight, volume, range and cost columns default to 0; vemaxentregas has NUMERIC
            // affinity and vemaxhoras is TEXT.
            db.execSQL("CREATE TABLE veiculo ("+  KEY_ID +
                    " INTEGER PRIMARY KEY, "+
                    KEY_VECODIGO + " INTEGER , " +
                    KEY_VEMODULO + " INTEGER , " +
                    KEY_VEPLACA + " TEXT , " +
                    KEY_VEPREFIXO + " TEXT , " +
                    KEY_MO_ULTIMA_LAT + " TEXT, " +
                    KEY_MO_ULTIMA_LONG + " TEXT, " +
                    KEY_VECHASSI + " TEXT, " +
                    KEY_VEMAXPESO + " DOUBLE DEFAULT 0, " +
                    KEY_VECUBAGEM + " DOUBLE DEFAULT 0, " +
                    KEY_VEAUTONOMIA + " DOUBLE DEFAULT 0, " +
                    KEY_VEMAXENTREGAS + " NUMERIC, " +
                    KEY_VEMAXHORAS + " TEXT, " +
                    KEY_VECUSTO + " DOUBLE DEFAULT 0, " +
                    KEY_VEPROPRIETARIO + " INTEGER, " +
                    KEY_VEMOTORISTA + " INTEGER, " +
                    KEY_VEAJUDANTE + " INTEGER, " +
                    KEY_VEVELOCIDADEMAX + " INTEGER, " +
                    KEY_VEDESCRICAO + " TEXT, " +
                    KEY_VESTATUS + " TEXT" +
                    "); ");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            db.execSQL("CREATE TABLE ajudante ("+  KEY_ID +
                    " INTEGER PRIMARY KEY, "+
                    KEY_MTCODIGO + " INTEGER , " +
                    KEY_MTNOME + " TEXT , " +
                    KEY_MTTELEFONE + " TEXT , " +
                    KEY_MTPERFIL + " TEXT , " +
                    KEY_MTCLIENTE + " INTEGER" +
                    "); ");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            // SQLite does not enforce VARCHAR lengths, so a plate longer than 12 characters is
            // stored in full.
            db.execSQL("CREATE TABLE rotas ("+
                    KEY_RO_CODIGO + " INTEGER , " +
                    KEY_RO_DATA + " DATE , " +
                    KEY_RO_PONTO_SAIDA + " INTEGER , " +
                    KEY_RO_PONTO_RETORNO + " INTEGER, " +
                    KEY_RO_STATUS + " VARCHAR(1), " +
                    KEY_RO_PLACA + " VARCHAR(12)" +
                    "); ");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            db.execSQL("CREATE TABLE justificativas ("+
                    KEY_JU_CODIGO + " INTEGER PRIMARY KEY, " +
                    KEY_JU_DESCRICAO + " TEXT , " +
                    KEY_JU_CLIENTE + " INTEGER " +
                    ");");
        } catch (SQLException se) {
            se.printStackTrace();
        }
        try {
            // INTEGER affinity on irpeso and ircubagem converts a value only when it fits exactly,
            // so 3.0 is stored as 3 while 2.5 stays a real number.
            db.execSQL("CREATE TABLE itens_rotas ("+
                    KEY_IR_CODIGO + " INTEGER, " +
                    KEY_IR_CLIENTE + " INTEGER , " +
                    KEY_IR_NOME + " TEXT , " +
                    KEY_IR_PLACA + " VARCHAR(12), " +
                    KEY_IR_ORDEM + " INTEGER, " +
                    KEY_IR_STATUS + " TEXT, " +
                    KEY_IR_CODIGO_EXTERNO + " TEXT, " +
                    KEY_IR_ROTA + " INTEGER, " +
                    KEY_IR_PONTO + " INTEGER, " +
                    KEY_IR_JUSTIFICATIVA + " INTEGER, " +
                    KEY_IR_CUBAGEM + " INTEGER, " +
                    KEY_IR_PESO + " INTEGER " +
                    ");");
        } catch (SQLException se) {
            se.printStackTrace();
        }

        // Deleting a ponto_referencia row first deletes the geo_point whose _id equals that row's
        // geopoint_id; removing a point with geopoint_id 7 removes geo_point 7. A NULL geopoint_id
        // matches nothing. Two points that share one geo_point both lose it when either one is
        // deleted.
        db.execSQL(" CREATE TRIGGER drop_georeferencia BEFORE DELETE  ON ponto_referencia " +
                "FOR EACH ROW BEGIN  " +
                " DELETE FROM geo_point WHERE geo_point._id = " +
                " old." +
                KEY_GEOPOINT_ID +
                "; " +
                " END");

    }

    /**
     * SQLiteOpenHelper calls this when the stored version is lower than DATABASE_VERSION and then
     * records the new version. With this empty body, the existing tables and rows stay as they
     * were and onCreate does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
